/*
 * Base RecyclerView adapter for single-layout lists. Subclasses supply only bindItem. This class
 * inflates getLayoutId(viewType) into its own ViewHolder, checks each position against items and
 * passes the matching element down. The ViewHolder caches child views by id, so repeated binds
 * skip findViewById. items is package-visible so subclasses in this package can swap it, while
 * addItems edits it in place and leaves the redraw to the caller.
 */
package com.huawei.hiime.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Recyclerview Adapter.
 *
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter {
    // Layout id
    private int layoutId;
    // 数据源
    List<T> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder as this ViewHolder; an override
        // returning another holder type would fail here.
        bindItemAt((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Constructor.
     *
     */
    public CommonAdapter(List<T> items) {
        // Leaves layoutId at 0, so a subclass using this constructor has to override getLayoutId
        // to supply a real layout.
        this.items = items;
    }

    /**
     * Constructor.
     *
     * @param layoutId
     * @param items
     */
    public CommonAdapter(int layoutId, List<T> items) {
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * 返回layout id
     *
     * @param viewType
     * @return
     */
    public int getLayoutId(int viewType) {
        // Ignores viewType; a subclass with several layouts overrides this.
        return layoutId;
    }

    /**
     * 根据layout id 创建holder。
     *
     */
    @NonNull
    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    /**
     * Bind a Holder and Data。
     *
     * @param holder
     * @param position
     */
    public void bindItemAt(@NonNull ViewHolder holder, int position) {
        // Positions outside the list are skipped without binding anything.
        if (position >= 0 && position < items.size()) {
            bindItem(holder, position, items.get(position));
        }
    }

    /**
     * Bind A Holder And Data.
     *
     * @param holder
     * @param position
     * @param item
     */
    public abstract void bindItem(ViewHolder holder, int position, T item);

    /**
     * 添加/清空 数据,并更新数据源。
     *
     */
    public boolean addItems(List<T> newData, boolean reset) {
        // Edits items in place, so the list must be mutable, and sends no notification; callers
        // act on the returned flag. For example, reset=false with null or empty newData returns
        // false and changes nothing. reset=true with null newData clears the list and returns
        // true.
        boolean needsUpdate = false;
        if (reset) {
            items.clear();
            needsUpdate = true;
        }
        if (newData != null && newData.size() > 0) {
            items.addAll(newData);
            needsUpdate = true;
        }
        return needsUpdate;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private SparseArray<View> views; // 按 id 缓存已找到的 view

        /**
         * Private, so holders can be created only inside CommonAdapter.
         */
        private ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            views = new SparseArray<>();
        }

        /**
         * 根据ID获取到 view。
         *
         * @param viewId
         * @param <T>
         * @return
         */
        public <T extends View> T findView(int viewId) {
            // A lookup that finds nothing stores null, which SparseArray reads as absent, so a
            // missing id is searched again on each call. The cast is unchecked, so asking for the
            // wrong view type fails where the result is assigned.
            View view = views.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        /**
         * 根视图设置点击监听事件。
         *
         * @param listener
         */
        public void setItemClickListener(View.OnClickListener listener) {
            if (itemView != null) {
                itemView.setOnClickListener(listener);
            }
        }
    }
}
