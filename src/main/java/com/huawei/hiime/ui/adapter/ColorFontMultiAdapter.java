/*
 * Shows a list of ColorFontData as color-font previews. Each preview is drawn from the item's own
 * font name and font file. Binding builds a ModelChatInfo and an ETFont for each row and hands the
 * ETFont to the row's ETImageView; a holder that is not an ETImageViewHolder shows the add-more
 * drawable instead. Clicks pass a one-second throttle and then go to an optional listener that
 * receives only the view. The view's tag holds the row position.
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

import com.galvovex.colorfont.FastColorFontCache;
import com.galvovex.colorfont.model.ModelChatInfo;
import com.galvovex.colorfont.model.ModelFontFile;
import com.galvovex.colorfont.model.SimulateQQConstants;
import com.galvovex.colorfont.tencent.ETFont;
import com.galvovex.colorfont.tencent.ETImageView;
import com.galvovex.colorfont.util.ColorFontUtils;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.emoji.ColorFontData;
import com.huawei.hiime.util.Logger;

import java.util.List;

public class ColorFontMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements View.OnClickListener {

    private static final String TAG = "ColorFontMultiAdapter";

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; setData swaps it and redraws every row.
     */
    private List<ColorFontData> data;

    private OnItemClickedListener listener;
    private float sizeScale = SimulateQQConstants.a[2];
    private int bgResId = R.mipmap.item_bg_xets;

    private long lastClickTime;

    public ColorFontMultiAdapter(Context context, List<ColorFontData> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.data = data;
    }

    public void setData(List<ColorFontData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 gets the color-font layout; any other type gets the add-more layout.
        if (0 == viewType) {
            return new ETImageViewHolder(inflater.inflate(R.layout.color_font_item_layout, parent, false));
        }
        return new ImageViewHolder(inflater.inflate(R.layout.color_font_add_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.info(TAG, "onBindViewHolder position = " + position);
        // Skips positions outside the list, so a late bind after the list shrinks does not index
        // past its end.
        if (position < 0 || position >= data.size()) {
            return;
        }
        if (holder instanceof ETImageViewHolder) {
            bindColorFont(holder, position);
        } else {
            ImageView imageView = ((ImageViewHolder) holder).imageView;
            imageView.setImageResource(R.drawable.add_more);
        }

        // The listener receives only the view, so this tag is how it recovers the row position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    private void bindColorFont(RecyclerView.ViewHolder holder, final int position) {
        ETImageView imageView = ((ETImageViewHolder) holder).imageView;
        ColorFontData colorFontData = data.get(position);
        // The item's own font file drives the effect here. A null file or an empty name yields
        // null, and the row's view is then not updated.
        ETFont colorFontItem = createColorFontItem(colorFontData.fontName, colorFontData.fontFile);
        if (colorFontItem == null) {
            return;
        }

        colorFontItem.fontId = colorFontData.fontFile.fontId;
        colorFontItem.fontPath = colorFontData.fontFile.fontPath;
        colorFontItem.timestamp = System.nanoTime();
        // This is assigned after the ETFont is built, so it is the last value set on the ETFont's
        // loop field, even though its ModelChatInfo had setLoop(true).
        colorFontItem.loop = false;

        // For example, position 0 gets view id 1000.
        imageView.setId(position + 1000);
        imageView.setColorFontData(colorFontItem);
        imageView.invalidate();
    }

    private ETFont createColorFontItem(String fontName, ModelFontFile modelFontFile) {
        if (fontName == null || TextUtils.isEmpty(fontName)) {
            return null;
        }
        SpannableString ss = new SpannableString(fontName);
        if(modelFontFile ==  null) {
            return null;
        }
        // isGif is 1 only when the effect id is 5 or 7 and FastColorFontCache.b returns more than
        // 1 for this font; otherwise it is 0. It is passed as the last argument to ModelChatInfo.
        final int effectID = FastColorFontCache.a(modelFontFile.fontId);
        int isGif = 0;
        if ((effectID == 5) || (effectID == 7)) {
            isGif = FastColorFontCache.b(modelFontFile.fontId) > 1 ? 1 : 0; // 0,1
        }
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

    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 0, which onCreateViewHolder maps to the color-font
        // layout.
        return 0;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onClick(View view) {
        // 快速重复点击防护
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
            Logger.warn(TAG, "onClick drop quickly continuous click");
            return;
        }
        if (listener != null) {
            listener.onItemClicked(view);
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
        void onItemClicked(View view);
    }

    /**
     * Holder for the add-more layout, exposing its single image view.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.add_more_image);
        }
    }

    /**
     * Holder for color-font rows, exposing the ETImageView from color_font_item_layout.
     */
    public static class ETImageViewHolder extends RecyclerView.ViewHolder {
        ETImageView imageView;

        ETImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.color_font_image);
        }
    }
}
