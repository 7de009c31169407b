/*
 * Binds cell dictionary entries (CellDictClazz) into rows built by CommonAdapter, filling in name,
 * sample and a formatted total. Row taps and delete-button taps go to one optional
 * OnClickedListener. The listener is read when the click happens, so one set after binding still
 * receives events. setData swaps the backing list and redraws every row.
 */
package com.huawei.hiime.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.mvvm.api.entity.CellDictClazz;

import java.util.List;

public class CellDictAdapter extends CommonAdapter<CellDictClazz> {

    private OnClickedListener clickListener;

    public CellDictAdapter(int layoutId, List<CellDictClazz> data) {
        super(layoutId, data);
    }

    public void setData(List<CellDictClazz> data) {
        // Keeps the caller's list itself rather than a copy, so later edits to that list show on
        // the next redraw.
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, int position, CellDictClazz item) {
        TextView name = holder.findView(R.id.dict_sub_name);
        TextView sample = holder.findView(R.id.dict_sample);
        TextView total = holder.findView(R.id.dict_total_num);
        Button delete = holder.findView(R.id.cell_dict_delete_button);
        name.setText(item.name);
        sample.setText(item.sample);
        // The count is placed into the cell_dict_total_num format string, so the words around the
        // number come from resources.
        total.setText((total.getContext().getString(R.string.cell_dict_total_num, item.total)));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // position is the value captured when this row was last bound.
                    clickListener.onItemDeleteClicked(view, position, item);
                }
            }
        });

        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClicked(view, item);
                }
            }
        });
    }

    public void setOnClickedListener(OnClickedListener listener) {
        this.clickListener = listener;
    }

    public interface OnClickedListener {
        /**
         * 点击 item 回调。
         *
         * @param view
         * @param item
         */
        void onItemClicked(View view, CellDictClazz item);

        /**
         * 点击 item 删除回调。
         *
         * @param view
         * @param position
         * @param item
         */
        void onItemDeleteClicked(View view, int position, CellDictClazz item);
    }
}
