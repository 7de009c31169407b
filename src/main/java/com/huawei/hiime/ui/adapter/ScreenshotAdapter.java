/*
 * Shows screenshot images that Glide loads from string sources. Each row has a delete icon that
 * reports to this adapter's own OnItemClickListener through onChildClick.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.huawei.hiime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 截屏的likeList适配器
 */

public class ScreenshotAdapter extends CommonAdapter<String> {
    private List<String> items2 = new ArrayList<>();

    private OnItemClickListener listener;

    private Context context;

    /**
     * Static, so one value is shared by all instances and is sent as the type of every delete
     * click.
     */
    public static int clickType;



    public ScreenshotAdapter(Context context) {
        // The base adapter gets a fresh empty list.
        super(new ArrayList<>());
        this.context = context;
    }

    @Override
    public void bindItem (CommonAdapter.ViewHolder holder, final int position,  String item) {
        Glide.with(context).load(item).into((ImageView) holder.findView(R.id.screenshot_im));
        holder.findView(R.id.delete_im).setOnClickListener(v -> onDeleteClick(holder, position, v));

    }

    private void onDeleteClick(final CommonAdapter.ViewHolder viewHolder, final int position, final View v) {
        // Sends the position captured at bind time, with null as data.
        getOnItemClickListener().onChildClick(v, viewHolder, position, clickType, null);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    protected final OnItemClickListener getOnItemClickListener() {
        return this.listener;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every row uses the same layout, whatever the view type.
        return R.layout.all_item_screenshot_im;
    }


    public interface OnItemClickListener {
        void onChildClick(View view, CommonAdapter.ViewHolder viewHolder, int position, int type, Object data);
    }
}
