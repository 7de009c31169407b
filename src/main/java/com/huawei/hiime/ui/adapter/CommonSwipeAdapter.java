/*
 * Wraps each row in a SwipeLayout that holds a delete view under the item view, so that swiping
 * one row open closes any other row recorded as open. A row is created by inflating the swipe
 * container and the two layouts given to the constructor. It is bound by running the subclass's
 * convert and then attaching a swipe listener. That listener records in swipeStates whether each
 * SwipeLayout is open and, in two of its callbacks, closes every other layout marked open.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.huawei.hiime.R;

import java.util.HashMap;
import java.util.Map;

public abstract class CommonSwipeAdapter<T> extends CommonAdapter2<T> {
    /**
     * Keyed by SwipeLayout instance and compared by identity; true means the layout was last
     * recorded as open. Recycled rows reuse their layout, so the number of entries follows created
     * holders, not items.
     */
    private Map<SwipeLayout, Boolean> swipeStates = new HashMap<>();

    private int itemLayoutId;

    private int deleteLayoutId;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CommonViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommonSwipeAdapter(Context context, int itemLayoutId, int deleteLayoutId) {
        super(context);
        this.itemLayoutId = itemLayoutId;
        this.deleteLayoutId = deleteLayoutId;
    }

    @NonNull
    @Override
    public CommonViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; every row is built from the same three layouts.
        SwipeLayout swipeLayout = (SwipeLayout) LayoutInflater.from(getContext()).inflate(R.layout.swipe_refresh_layout, parent, false);
        View itemView = LayoutInflater.from(getContext()).inflate(itemLayoutId, swipeLayout, false);
        View deleteView = LayoutInflater.from(getContext()).inflate(deleteLayoutId, swipeLayout, false);
        // Both child layouts are inflated against swipeLayout to get its layout parameters, but
        // they are attached here by hand. The delete view goes in first and the item view last, so
        // the item view is the topmost child.
        swipeLayout.addView(deleteView, 0);
        swipeLayout.addView(itemView, 1);
        CommonViewHolder viewHolder = CommonViewHolder.create(swipeLayout);
        bindClickListeners(viewHolder);
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(@NonNull CommonViewHolder holder, int position) {
        convert(holder, (T)getItems().get(position), position);
        SwipeLayout swipeLayout = holder.findView(R.id.sl_refresh);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.a(new SwipeLayout.SwipeListener() {
            @Override
            public void a(SwipeLayout swipeLayout2) {
                if (hasOtherOpenLayout(swipeLayout2)) {
                    closeOtherLayouts(swipeLayout2);
                }
            }

            @Override
            public void b(SwipeLayout swipeLayout2) {
                // Records this layout as open before closing the others; closeOtherLayouts then
                // skips it by identity.
                swipeStates.put(swipeLayout2, true);
                if (hasOtherOpenLayout(swipeLayout2)) {
                    closeOtherLayouts(swipeLayout2);
                }
            }

            @Override
            public void c(SwipeLayout swipeLayout2) {

            }

            @Override
            public void d(SwipeLayout swipeLayout2) {
                // Marks the layout as closed so that hasOtherOpenLayout no longer counts it.
                swipeStates.put(swipeLayout2, false);
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout2, int i, int i1) {

            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout2, float v, float v1) {

            }
        });

    }

    private boolean hasOtherOpenLayout(SwipeLayout layout) {
        for (Map.Entry<SwipeLayout, Boolean> entry : swipeStates.entrySet()) {
            if (entry.getValue() && layout != entry.getKey()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replacing the value of a key already in the map is not a structural change, so the put
     * inside the loop does not break the entrySet iteration.
     */
    private void closeOtherLayouts(SwipeLayout layout) {
        for (Map.Entry<SwipeLayout, Boolean> entry : swipeStates.entrySet()) {
            if (entry.getValue() && layout != entry.getKey()) {
                entry.getKey().a(true);// 执行关闭
                swipeStates.put(entry.getKey(), false);
            }
        }
    }

}
