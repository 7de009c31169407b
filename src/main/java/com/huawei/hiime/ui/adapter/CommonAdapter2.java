/*
 * Holds a private list of items for a RecyclerView and turns each one into a CommonViewHolder.
 * onCreateViewHolder asks getLayoutId for a layout and inflates it, and onBindViewHolder passes
 * the item at that position to the subclass's convert. Clicks and long clicks on a row's root view
 * go to the registered OnItemClickListener, but only after the holder's adapter position is
 * checked against the list. The list changes through updateItems or through the live list from
 * getItems, and neither one refreshes the view, so callers must call a notify method afterwards.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器.
 */
public abstract class CommonAdapter2<T> extends RecyclerView.Adapter implements IListViewAdapter<CommonAdapter2<T>, T> {

    /**
     * Owned by the adapter and never replaced; getItems hands out this same instance, so edits
     * made through it change what is shown.
     */
    private final List<T> items = new ArrayList<>();

    private Context context;

    private OnItemClickListener clickListener;

    public CommonAdapter2(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CommonViewHolder) holder, position);
    }


    public abstract void convert(CommonViewHolder holder, T t, int position);

    @NonNull
    public CommonViewHolder createItemViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final int layoutId = getLayoutId(viewType);
        CommonViewHolder holder = CommonViewHolder.inflate2(context, parent, layoutId);
        // Listeners are attached once, when the holder is created, so a listener set after holders
        // already exist does not reach them until new holders are made.
        bindClickListeners(holder);
        return holder;
    }

    public void bindItemViewHolder(@NonNull CommonViewHolder holder, int position) {
        T item = items.get(position);
        convert(holder, item, position);
    }

    /**
     * Returns true when the list was cleared or at least one item was added. For example,
     * isNeedClear false with a null or empty list returns false and leaves the list as it was. It
     * never notifies the RecyclerView.
     */
    public boolean updateItems(List<T> list, boolean isNeedClear) {
        boolean dataChanged = false;
        if (isNeedClear) {
            items.clear();
            dataChanged = true;
        }
        if (list != null && list.size() > 0) {
            items.addAll(list);
            dataChanged = true;

        }
        return dataChanged;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }

    protected void bindClickListeners(final CommonViewHolder holder) {
        if (clickListener != null) {
            holder.getRootView().setOnClickListener(v -> CommonAdapter2.this.onItemClick(holder, v));
            holder.getRootView().setOnLongClickListener(v -> CommonAdapter2.this.onItemLongClick(holder, v));
        }
    }

    private void onItemClick(final CommonViewHolder holder, View v) {
        // getAdapterPosition is -1 while the holder has no current position, so this check keeps
        // stale clicks from reaching the listener with an index outside the list.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < getItems().size()) {
            clickListener.onItemClick(v, holder, position);
        } else {
            Log.e("CommonAdapter",
                "the result viewHolder.getAdapterPosition() is -1");
        }
    }

    private boolean onItemLongClick(final CommonViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < getItems().size()) {
            return clickListener.onItemLongClick(view, holder, position);
        } else {
            Log.e("CommonAdapter",
                "the result viewHolder.getAdapterPosition() is -1");
        }
        // An invalid position still reports the long click as handled.
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected final OnItemClickListener getOnItemClickListener() {
        return this.clickListener;
    }

    /**
     * By default the view type is itself the layout resource id, so subclasses either return
     * layout ids from getItemViewType or override this mapping.
     */
    public int getLayoutId(int viewType) {
        return viewType;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CommonViewHolder viewHolder, int position);

        boolean onItemLongClick(View view, CommonViewHolder viewHolder, int position);

        /**
         * type and data are left to subclasses; FeedBackHistoryAdapter, for example, passes 0 or 1
         * with an entry id.
         */
        void onChildClick(View view, CommonViewHolder viewHolder, int position, int type, Object data);

    }
}
