/*
 * Shows a list of images that Glide loads from each DoutuItem's smallurl, followed by a load-more
 * footer row unless noMoreData is set. Every bound row stores its position as the view tag and
 * sends its clicks to this adapter. The adapter drops clicks that come less than a second after
 * the last accepted one and forwards image rows to the OnItemClickedListener. setItems replaces
 * the list and redraws every row.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.doutu.DoutuItem;
import com.huawei.hiime.util.Logger;

import java.util.List;

/**
 * 表情adapter
 */

public class DouTuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<DoutuItem> items;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickedListener listener;
    private long lastClickTime;
    /**
     * When false, one extra footer row follows the items.
     */
    private boolean noMoreData = false;

    /**
     * Keeps the given list itself, so later edits to that list show after the next notify.
     */
    public void setItems(List<DoutuItem> items, boolean noMoreData) {
        this.noMoreData = noMoreData;
        this.items = items;
        notifyDataSetChanged();
    }

    public DouTuAdapter(Context context, List<DoutuItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is the footer type from getItemViewType; any other type is an image row.
        if (viewType == 1) {
            return new FooterViewHolder(inflater.inflate(R.layout.doutu_item_foot_layout, parent, false));
        } else {
            return new ImageViewHolder(inflater.inflate(R.layout.doutu_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.info("DouTuAdapter", "onBindViewHolder position = " + position);
        if (holder instanceof ImageViewHolder) {
            Glide.with(context).load(items.get(position).smallurl).into(((ImageViewHolder) holder).image);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).loadMoreText.setText(R.string.load_more);
        }
        // onClick reads this position back from the tag. The footer is tagged too, but its
        // position equals items.size(), so onClick ignores it.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemViewType(int position) {
        if (noMoreData) {
            return 0;
        }
        // Only the slot after the last item is the footer. With 10 items, position 10 gives 10 + 1
        // == 11 and type 1, while positions 0 to 9 give type 0.
        return position + 1 == items.size() + 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // An empty or null list shows nothing, not even the footer. Otherwise the footer adds one
        // row unless noMoreData is set, so 10 items give 11 rows, or 10.
        return items == null || items.size() == 0 ? 0 : (noMoreData ? items.size() : items.size() + 1);
    }

    @Override
    public void onClick(View v) {
        // Math.abs also drops a click if the clock has moved backwards by less than a second.
        // lastClickTime is set only when a click passes this check, even when there is no
        // listener.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
            Logger.warn("DouTuAdapter", "onClick drop quickly continuous click");
            return;
        }
        if (listener != null) {
            int position = (int) v.getTag();
            if (position >= 0 && position < items.size()) {
                listener.onItemClicked(v, items.get((int) v.getTag()));
            }
        }
        lastClickTime = System.currentTimeMillis();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.doutu_item);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.load_more);
        }
    }

    public interface OnItemClickedListener {
        void onItemClicked(View v, DoutuItem item);
    }
}
