/*
 * Base for guides that pin images and views to keys of the current keyboard. Each placement helper
 * looks up a key by code on the input view's keyboard view and disables the guide through
 * setEnabled(false) when that key is absent. Otherwise it writes margins and size into the view's
 * RelativeLayout.LayoutParams, shifting vertically by guideOffsetY to map keyboard coordinates
 * into the guide. A separate helper picks the language-switch icon from the keyboard switcher's
 * state.
 */
package com.huawei.hiime.ui.view.guide.anim;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.hiime.Keyboard;
import com.huawei.hiime.KeyboardSwitcher;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;

public abstract class KeyRelatedGuide extends BaseGuide {
    /**
     * Make a ImageView position to a specific keyboard key.
     *
     * @param imageView the imageView to be position
     * @param keyCode   the keyCode of target keyboard key.
     */
    protected void positionImageOnKey(ImageView imageView, final int keyCode) {
        // The hand is aligned using the ic_circles width rather than its own, so its left edge
        // matches where a centered circle would start; its top is the key's vertical midpoint.
        Drawable animDrawable = context.getDrawable(R.drawable.ic_circles);
        Drawable handDrawable = imageView.getDrawable();

        Keyboard.Key key = inputView.getKeyboardView().findKeyByCode(keyCode);
        if (key == null) {
            setEnabled(false);
            return;
        }
        int animWidth;
        if (animDrawable != null) {
            animWidth = animDrawable.getIntrinsicWidth();
        } else {
            animWidth = 0;
        }
        RelativeLayout.LayoutParams paramsCircles = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int left = key.x + (key.width / 2 - animWidth / 2);
        int top = key.y + key.height / 2;
        // For example, key y 400 and height 100 give a top of 450; a 120 px hand with a
        // guideHeight of 1000 yields a bottom margin of 450 + 120 - 1000 = -430.
        paramsCircles.setMargins(left, top + guideOffsetY,
                0, top + handDrawable.getIntrinsicHeight() - guideHeight);
        paramsCircles.width = handDrawable.getIntrinsicWidth();
        paramsCircles.height = handDrawable.getIntrinsicHeight();
        imageView.setLayoutParams(paramsCircles);
    }

    protected void centerImageOnKey(ImageView imageView, final int keyCode) {
        Drawable drawable = imageView.getDrawable();
        Keyboard.Key key = inputView.getKeyboardView().findKeyByCode(keyCode);
        if (key == null) {
            setEnabled(false);
            return;
        }

        RelativeLayout.LayoutParams paramsCircle = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Centers the drawable on the key: key x 100, width 80 and drawable width 40 give 100 + 40
        // - 20 = 120, and the top uses the same formula vertically.
        int left = key.x + (key.width / 2 - drawable.getIntrinsicWidth() / 2);
        int top = key.y + (key.height / 2 - drawable.getIntrinsicHeight() / 2);
        paramsCircle.setMargins(left, top + guideOffsetY, 0, 0);
        paramsCircle.width = drawable.getIntrinsicWidth();
        paramsCircle.height = drawable.getIntrinsicHeight();
        imageView.setLayoutParams(paramsCircle);
    }


    /**
     * Position a view to a specific keyboard key
     *
     * @param view    the view to be position
     * @param keyCode the keyCode of target keyboard key.
     */
    protected void positionViewOnKey(View view, int keyCode) {
        Keyboard.Key key = inputView.getKeyboardView().findKeyByCode(keyCode);
        if (key == null) {
            setEnabled(false);
            return;
        }
        RelativeLayout.LayoutParams paramsSwitch = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The view covers the key exactly, at the key's position and size.
        paramsSwitch.setMargins(key.x, key.y + guideOffsetY, 0, 0);
        paramsSwitch.width = key.width;
        paramsSwitch.height = key.height;
        view.setLayoutParams(paramsSwitch);
    }

    /**
     * Display the language-switch icon matching the current keyboard.
     */
    void updateLanguageIcon(ImageView languageSwitchView) {
        LatinIME ime = LatinIME.getLatinIME();
        // Without a running IME the view keeps its previous image.
        if (ime == null) {
            return;
        }

        KeyboardSwitcher switcher = ime.getKeyboardSwitcher();
        int languageSwitchResId;
        // Order matters: Tibetan QWERTY for the editor's mode is checked first, then English
        // QWERTY, nine-key pinyin and other Tibetan modes; anything else gets the QWERTY Chinese
        // icon.
        if (switcher.isTibetanQwertyKeyboard(switcher.getModeForEditor(ime.getEditorInfo()))) {
            languageSwitchResId = R.drawable.ic_language_switch_t1_qwerty_en_tibatan;
        } else if (switcher.isQwertyEnglish()) {
            languageSwitchResId = R.drawable.ic_language_switch_t1_qwerty_en;
        } else if (switcher.isNineKeyPinyin()) {
            languageSwitchResId = R.drawable.ic_language_switch_t1_9keys_cn;
        } else if (switcher.isTibetanMode()) {
            languageSwitchResId = R.drawable.ic_language_switch_t1_tibatan;
        } else {
            languageSwitchResId = R.drawable.ic_language_switch_t1_qwerty_cn;
        }

        languageSwitchView.setImageResource(languageSwitchResId);
    }
}
