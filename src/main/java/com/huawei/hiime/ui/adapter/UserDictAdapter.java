/*
 * Lists user dictionary words as plain text rows; setItems swaps in a new list and redraws every
 * row.
 */
package com.huawei.hiime.ui.adapter;

import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.util.Logger;

import java.util.List;

public class UserDictAdapter extends CommonAdapter<String> {

    public UserDictAdapter(int layoutId, List<String> items) {
        super(layoutId, items);
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, final int position, final String s) {
        Logger.debug("UserDictAdapter", "s=" + s);
        TextView item = holder.findView(R.id.text);
        item.setText(s);
    }



}
