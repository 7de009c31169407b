package com.huawei.hiime.util;

import android.content.Context;
import android.text.TextUtils;

import com.galvovex.colorfont.tencent.ETImageView;
import com.galvovex.colorfont.view.GifCreateListener;
import com.huawei.hiime.LatinIME;

/**
 * Sends a color font preview to the editor: the view renders its text as a GIF file, whose path is
 * committed like a picked sticker image.
 */
public class ColorFontUtil {
    private static final String TAG = "ColorFontUtil";

    /**
     * Applies the picked color font of a list; the same as committing it.
     */
    public static void apply(ETImageView imageView, Context context) {
        commitColorFont(imageView, context);
    }

    public static void commitColorFont(ETImageView imageView, Context context) {
        if (imageView == null) {
            return;
        }
        // The commit happens later, in the callback. Nothing is committed when no GIF path comes
        // back.
        imageView.createGif(new GifCreateListener() {
            @Override
            public void onGifCreated(String path) {
                // The service is looked up when the GIF is ready. If it is gone by then, the
                // result is logged and dropped.
                LatinIME latinIME = LatinIME.getLatinIME();
                if (TextUtils.isEmpty(path) || latinIME == null) {
                    Logger.error(TAG, "color font gif not created");
                    return;
                }
                latinIME.commitResultText(path);
            }
        });
    }
}
