/*
 * Lists dictionary categories (CellDictInfo.Clazz) by name and sub-item count. A row tap is
 * reported, with its position and item, to an optional OnItemClickedListener. setData replaces the
 * backing list and redraws every row.
 */
package com.huawei.hiime.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.mvvm.api.entity.CellDictInfo;

import java.util.List;

public class CellDictListAdapter extends CommonAdapter<CellDictInfo.Clazz> {

    private OnItemClickedListener listener;

    public CellDictListAdapter(int layoutId, List<CellDictInfo.Clazz> data) {
        super(layoutId, data);
    }

    /**
     * Use the interface to set the data source。
     *
     * @param data
     */
    public void setData(List<CellDictInfo.Clazz> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, final int position, final CellDictInfo.Clazz item) {
        TextView name = holder.findView(R.id.cell_dict_name);
        TextView num = holder.findView(R.id.cell_dict_sub_num);
        name.setText(item.name);
        // Concatenating with an empty string passes a CharSequence, so a numeric count is shown as
        // text rather than read as a string resource id.
        num.setText("" + item.num);

        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is looked up at click time, so one set after binding still gets
                    // the tap.
                    listener.onItemClicked(v, position, item);
                }
            }
        });
    }

    public void setOnItemClickedListener(OnItemClickedListener l) {
        this.listener = l;
    }

    public interface OnItemClickedListener {
        /**
         * 点击 item 回调。
         *
         * @param view
         * @param position
         * @param item
         */
        void onItemClicked(View view, int position, CellDictInfo.Clazz item);
    }
}
