/*
 * Binds the downloadable sub-dictionaries (SubClazz) of one dictionary into rows. Each row's
 * download button is set from two lookups: whether the file for dictId is already downloaded, and
 * whether UpdateDictManager still has that item downloading. setDictId must be called before rows
 * bind, because both lookups key on it. Button taps and row taps go to an optional
 * OnClickedListener that is read at click time. Download state is read only when a row binds, so a
 * change appears after that row is rebound.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.manager.UpdateDictManager;
import com.huawei.hiime.mvvm.api.entity.SubClazz;
import com.huawei.hiime.mvvm.util.DictFileUtils;

import java.util.List;

public class CellDictDownloadAdapter extends CommonAdapter<SubClazz> {

    /**
     * Identifier of the dictionary these sub-items belong to. It is passed into both
     * download-state lookups.
     */
    private String dictId;
    private OnClickedListener clickListener;

    public CellDictDownloadAdapter(int layoutId, List<SubClazz> data) {
        super(layoutId, data);
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, SubClazz item) {
        TextView name = holder.findView(R.id.dict_sub_name);
        TextView sample = holder.findView(R.id.dict_sample);
        TextView total = holder.findView(R.id.dict_total_num);
        Button download = holder.findView(R.id.download_button);

        Context context = name.getContext();
        name.setText(item.name);
        sample.setText(item.sample);
        total.setText((context.getString(R.string.cell_dict_total_num, item.total)));
        // Both states are read here, once per bind, and not watched afterwards.
        boolean isDownload = DictFileUtils.isDownloaded(context, item, dictId);
        boolean isDownloading = UpdateDictManager.getInstance().isDownloading(dictId, item.id);
        updateButtonState(download, isDownload, isDownloading);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onDownloadClicked(view, position, item);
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

    /**
     * Chooses one of two looks. An item that is downloaded and not downloading gets the complete
     * background, text and colour. An item that is downloading, or not yet downloaded, gets the
     * normal look. isEnabled is true only when the item is neither complete nor downloading. For
     * example, isDownload=true with isDownloading=true gives the normal look with isEnabled false.
     */
    private void updateButtonState(Button button, boolean isDownload, boolean isDownloading) {
        // The complete look needs a downloaded file that is no longer in progress.
        boolean isShowDownloadComplete = isDownload && !isDownloading;
        Context context = button.getContext();
        boolean isEnabled = !isShowDownloadComplete && !isDownloading;
        button.setClickable(isEnabled);
        button.setBackground(context.getDrawable(isShowDownloadComplete ? R.drawable.rect_complete_bg
            : R.drawable.rect_normal_bg));
        button.setText(context.getString(isShowDownloadComplete ? R.string.download_complete
            : R.string.download));
        button.setTextColor(context.getColor(isShowDownloadComplete ? R.color.download_complete_text_color
            : R.color.download_normal_state));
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
        void onItemClicked(View view, SubClazz item);

        /**
         * 点击下载按钮回调。
         *
         * @param view
         */
        void onDownloadClicked(View view, int position, SubClazz item);
    }
}
