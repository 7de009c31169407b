/*
 * Binds feedback history entries into swipeable rows, showing the feedback text, the reply when
 * there is one, and the part of the creation time before its first space. The delete button and
 * the row body both report through the base adapter's onChildClick, with type 0 for delete, type 1
 * for the row, and the entry's id as data.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.view.View;

import com.huawei.hiime.R;
import com.huawei.hiime.mvvm.api.entity.FeedbackHistoryEntity;

/**
 * @ClassName:FeedBackHistoryAdapter
 * @Description: 反馈历史适配器
 */
public class FeedBackHistoryAdapter extends CommonSwipeAdapter<FeedbackHistoryEntity.DataBean> {

    public FeedBackHistoryAdapter(Context context) {
        super(context, R.layout.feedback_history_item, R.layout.feed_history_delete_item_layout);
    }

    @Override
    public void convert(final CommonViewHolder holder, final FeedbackHistoryEntity.DataBean dataBean, final int position) {
        holder.setText(R.id.feed_history_title, dataBean.getContent());
        // A null reply hides the reply view. The other branch sets it VISIBLE again because rows
        // are reused.
        if (dataBean.getReply() == null) {
            holder.setVisibility(R.id.feed_history_content, View.GONE);
        } else {
            holder.setVisibility(R.id.feed_history_content, View.VISIBLE);
            holder.setText(R.id.feed_history_content, dataBean.getReply());
        }
        // Keeps the text before the first space: a value "A B" shows as "A", and a value with no
        // space shows whole.
        holder.setText(R.id.feed_history_time, dataBean.getGmtCreate().split(" ")[0]);
        holder.setOnClickListener(R.id.tv_delete, v -> onDeleteClick(holder, position, dataBean, v));
        holder.setOnClickListener(R.id.station_msg_item_layout, v -> onItemLayoutClick(holder, position, dataBean, v));
    }

    private void onDeleteClick(final CommonViewHolder viewHolder, final int position, final FeedbackHistoryEntity.DataBean dataBean, final View v) {
        getOnItemClickListener().onChildClick(v, viewHolder, position, 0, dataBean.getId());
    }

    private void onItemLayoutClick(final CommonViewHolder viewHolder, final int position, final FeedbackHistoryEntity.DataBean dataBean, final View v) {
        getOnItemClickListener().onChildClick(v, viewHolder, position, 1, dataBean.getId());
    }

}
