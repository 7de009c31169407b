/*
 * Lists chat topic bunches by name and reports a tapped row to the OnItemClickedListener with its
 * position and bunch.
 */
package com.huawei.hiime.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.quliao.FunnyChatBunch;

import java.util.List;

/**
 * 有趣闲聊适配器
 */
public class FunnyChatAdapter extends CommonAdapter<FunnyChatBunch> {
    private OnItemClickedListener listener;

    public FunnyChatAdapter(int layoutId, List<FunnyChatBunch> items) {
        super(layoutId, items);
    }

    /**
     * Replaces the list reference with the one given and redraws every row.
     */
    public void setItems(List<FunnyChatBunch> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, final int position, final FunnyChatBunch bunch) {
        TextView item = holder.findView(R.id.funny_chat_item);
        item.setText(bunch.getName());
        // The position and bunch are captured at bind time, and a null listener makes the tap do
        // nothing.
        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(v, position, bunch);
                }
            }
        });
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickedListener {
        void onItemClicked(View v, int position, FunnyChatBunch bunch);
    }
}
