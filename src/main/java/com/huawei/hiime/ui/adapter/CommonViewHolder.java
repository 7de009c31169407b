/*
 * Wraps a row's root view and caches its child views by id, so repeated lookups while binding skip
 * findViewById. The setter helpers find a child through findView and do nothing when the id is not
 * found in the row.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用ViewHolder，缓存View
 */
public class CommonViewHolder extends RecyclerView.ViewHolder{
    private SparseArray<View> views;
    private View rootView;

    public CommonViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        views = new SparseArray<View>();
    }

    public static CommonViewHolder create(View itemView) {
        return new CommonViewHolder(itemView);
    }

    /**
     * Inflates without attaching to viewGroup, which lets RecyclerView add the view while it still
     * gets the parent's layout parameters.
     */
    public static CommonViewHolder inflate2(Context context, ViewGroup viewGroup, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        return new CommonViewHolder(itemView);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails at the caller's assignment.
     * An id that is not found stores null, which reads as absent, so that id is searched again on
     * every call.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = findView(viewId);
        // A null text is shown as an empty string, so a reused row does not keep the previous
        // item's text.
        if (text == null) {
            text = "";
        }
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setTextColor(int viewId,int textColor) {
        TextView textView = findView(viewId);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }
    public void setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

}
