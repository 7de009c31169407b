/*
 * Shows a mixed list of recommendation items in a popup. Items whose type is 0 render as a
 * color-font preview in an ETImageView; all others render as an image loaded by Glide from the
 * item's doutuItem.bigurl. Each bound row stores its position as the view tag and sends clicks to
 * this adapter's onClick. onClick drops a click within one second of the last accepted one, then
 * hands the item to an optional listener. The most recently bound color-font view is kept for
 * callers through getCurrentImageView.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvovex.colorfont.FastColorFontCache;
import com.galvovex.colorfont.model.ModelChatInfo;
import com.galvovex.colorfont.model.ModelFontFile;
import com.galvovex.colorfont.model.SimulateQQConstants;
import com.galvovex.colorfont.tencent.ETFont;
import com.galvovex.colorfont.tencent.ETImageView;
import com.galvovex.colorfont.util.ColorFontUtils;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.doutu.RecommendPopItem;
import com.huawei.hiime.model.bean.emoji.ColorFontData;
import com.huawei.hiime.util.Logger;

import java.util.List;

/**
 * colorFontAdapter。
 *
 */
public class ColorFontAndDouTuPopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements View.OnClickListener {
    private static final String TAG = "ColorFontAndDouTuPopAdapter";

    private Context context;
    private LayoutInflater inflater;
    private List<RecommendPopItem> items;

    private OnItemClickedListener listener;
    /**
     * Reassigned on every color-font bind, even one that then returns early. It therefore refers
     * to the last row bound, which need not be the row on screen or the one tapped.
     */
    private ETImageView currentImageView;
    /**
     * Size scale and background resource that are passed into every preview's ModelChatInfo.
     */
    private float sizeScale = SimulateQQConstants.a[2];
    private int bgResId = R.mipmap.item_bg_xets;

    /**
     * Time in milliseconds of the last click that passed the throttle; 0 until the first click.
     */
    private long lastClickTime;

    public ColorFontAndDouTuPopAdapter(Context context, List<RecommendPopItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    public void setItems(List<RecommendPopItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for items of type 0; every other view type gets the image
        // layout.
        if (0 == viewType) {
            return new ETImageViewHolder(inflater.inflate(R.layout.color_font_pop_item_layout, parent, false));
        }
        return new DouTuAdapter.ImageViewHolder(inflater.inflate(R.layout.doutu_pop_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.info(TAG, "onBindViewHolder position = " + position);
        // Skips positions past the end of the list, for example a bind that arrives after setItems
        // shrank it.
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (holder instanceof ETImageViewHolder) {
            bindColorFont(holder, position);
        } else if (holder instanceof DouTuAdapter.ImageViewHolder) {
            ImageView imageView = ((DouTuAdapter.ImageViewHolder) holder).image;
            Glide.with(context).load(items.get(position).doutuItem.bigurl)
                .into(imageView);
        }

        // The tag carries the position to onClick, which indexes items with it. One shared
        // listener serves every row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    private void bindColorFont(RecyclerView.ViewHolder holder, final int position) {
        currentImageView = ((ETImageViewHolder) holder).imageView;
        ColorFontData colorFontData = items.get(position).colorFontData;
        if (colorFontData == null) {
            return;
        }
        ETFont colorFontItem = createColorFontItem(colorFontData.fontName);
        if (colorFontItem == null) {
            return;
        }

        colorFontItem.fontId = colorFontData.fontFile.fontId;
        colorFontItem.fontPath = colorFontData.fontFile.fontPath;
        colorFontItem.timestamp = System.nanoTime();
        // This is assigned after the ETFont is built, so it is the last value set on the ETFont's
        // loop field, even though its ModelChatInfo had setLoop(true).
        colorFontItem.loop = false;

        // Offsets the position into a view id; for example, position 3 gets id 1003.
        currentImageView.setId(position + 1000);
        currentImageView.setColorFontData(colorFontItem);
        currentImageView.invalidate();
    }

    /**
     * Returns null for an empty name, or when ColorFontUtils reports no selected font.
     * bindColorFont then returns without updating the view.
     */
    private ETFont createColorFontItem(String fontName) {
        if (fontName == null || TextUtils.isEmpty(fontName)) {
            return null;
        }
        SpannableString ss = new SpannableString(fontName);
        ModelFontFile modelFontFile = ColorFontUtils.getSelectedFont();
        if(modelFontFile ==  null) {
            return null;
        }
        final int effectID = FastColorFontCache.a(modelFontFile.fontId);
        int isGif = 0;
        // isGif stays 0 unless the effect id is 5 or 7 and FastColorFontCache.b returns more than
        // 1 for this font, in which case it is 1.
        if ((effectID == 5) || (effectID == 7)) {
            isGif = FastColorFontCache.b(modelFontFile.fontId) > 1 ? 1 : 0; // 0,1
        }
        // The font file from ColorFontUtils.getSelectedFont() supplies the effect, not the item's own fontFile;
        // the item's file fields are set after this returns.
        ModelChatInfo modelChatInfo = new ModelChatInfo(System.nanoTime(), "",
            "", "", ss, modelFontFile.fontId, modelFontFile.fontName, sizeScale, 3, bgResId, "",
            ColorFontUtils.formatTime(System.currentTimeMillis()), false, isGif);
        modelChatInfo.setLoop(true);
        return createFont(modelChatInfo);
    }

    private ETFont createFont(ModelChatInfo modelChatInfo) {
        ETFont mEtFont = new ETFont(modelChatInfo);
        return mEtFont;
    }

    public ETImageView getCurrentImageView() {
        return currentImageView;
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 0 maps to view type 0 and any other value maps to 1. A null list or a null
        // item falls back to the default view type.
        if (items != null && items.get(position) != null) {
            return items.get(position).type == 0 ? 0 : 1;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View view) {
        // 快速重复点击防护
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
            Logger.warn(TAG, "onClick drop quickly continuous click");
            return;
        }
        if (listener != null) {
            // The tag set in onBindViewHolder is unboxed back to the row position.
            RecommendPopItem recommendPopItem = items.get((int) view.getTag());
            listener.onItemClicked(view, recommendPopItem);
        }
        lastClickTime = System.currentTimeMillis();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickedListener {
        /**
         * 点击 item 回调。
         *
         * @param view
         */
        void onItemClicked(View view, RecommendPopItem item);
    }

    /**
     * Holder for type-0 rows, exposing the color-font view from color_font_pop_item_layout.
     */
    public static class ETImageViewHolder extends RecyclerView.ViewHolder {
        ETImageView imageView;

        ETImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.color_font_pop_image);
        }
    }
}
