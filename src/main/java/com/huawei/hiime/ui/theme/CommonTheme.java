/*
 * Caches the colors, drawables, text sizes and one selector resource id used by the shared
 * keyboard components. loadResources reads them from the themed context, and plain getters hand
 * them out. Values stay 0 or null until loadResources runs, and each later call overwrites them in
 * place, so callers holding this object see the new values after a reload. Two getters behave
 * differently: the enter-key and fun-key backgrounds are rebuilt on every call, picked by product
 * checks, whether the app is initialised, and a counter read from the app object.
 */
package com.huawei.hiime.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hiime.util.compat.BuildCompatUtils;

/**
 * @brief 键盘一些公共组件的资源管理
 */
public class CommonTheme {
    private int blackColor;
    private int whiteColor;
    private int grayColor;

    private Drawable searchIcon;
    private Drawable enterIcon;

    private Drawable keyBackground;
    private Drawable functionalKeyBackground;
    private Drawable enterKeyBackground;
    private Drawable funKeyBackground;

    private Drawable shiftIcon;
    private Drawable shiftCapitalIcon;
    private Drawable shiftLockIcon;
    private Drawable underwordIcon;

    private Drawable fullScreenIcon;
    private Drawable exitFullScreenIcon;
    private Drawable underwordPressedIcon;

    /**
     * The three primary alpha colors are all read from the same color resource in loadResources,
     * so they always hold equal values.
     */
    private int primaryAlphaColor1;
    private int primaryAlphaColor2;
    private int primaryAlphaColor3;

    private int defaultKeyFontSize;
    private int functionKeyEnTextSize;
    private int functionKeyCnTextSize;
    private int spaceKeyTextSize;
    private int functionKeyEnterTextSize;
    private int tibetanKeyTextSize;
    private int functionKeySymbolTextSize;
    private int moreKeyTextSize;
    private int numKeyFontSize;

    /**
     * A drawable resource id, not a loaded Drawable, so callers must resolve it themselves.
     */
    private int pressedSelector;

    /**
     * Reads every resource from the context returned by SystemUtil.getThemedContext. The fun-key
     * background is not loaded here; it exists only once getFunKeyBackground has run.
     */
    public void loadResources() {
        Context context = SystemUtil.getThemedContext();
        Resources res = context.getResources();

        grayColor = context.getColor(R.color.emui_color_gray_3);

        // Each getDrawable call yields a Drawable that the getters return as the same instance to
        // every caller until the next load.
        keyBackground = context.getDrawable(R.drawable.btn_keyboard_key_t1);

        functionalKeyBackground = context.getDrawable(R.drawable.btn_keyboard_functional_key_t1);
        enterKeyBackground = context.getDrawable(R.drawable.enter_key_bg_t1);
        pressedSelector = R.drawable.selector_launch_activity_click;

        shiftIcon = context.getDrawable(R.drawable.ic_shift_t1);
        shiftCapitalIcon = context.getDrawable(R.drawable.ic_shift_capital_t1);
        shiftLockIcon = context.getDrawable(R.drawable.ic_shift_lock_t1);
        underwordIcon = context.getDrawable(R.drawable.ic_underword_t1);
        underwordPressedIcon = context.getDrawable(R.drawable.ic_underword_pressed_t1);

        primaryAlphaColor1 = context.getColor(R.color.emui_primary_alpha_90);
        primaryAlphaColor2 = context.getColor(R.color.emui_primary_alpha_90);
        primaryAlphaColor3 = context.getColor(R.color.emui_primary_alpha_90);

        blackColor = context.getColor(R.color.black);
        whiteColor = context.getColor(R.color.emui_white);

        // getDimensionPixelOffset truncates to whole pixels. The space and Tibetan sizes below use
        // getDimensionPixelSize, which rounds and turns any nonzero size into at least one pixel,
        // so a 10.6 px size becomes 10 here but 11 there.
        defaultKeyFontSize = (int) res.getDimensionPixelOffset(R.dimen.qwerty_default_key_font_size_t1);
        functionKeyEnTextSize = (int) res.getDimensionPixelOffset(
                R.dimen.function_key_en_text_size_t1);
        functionKeyCnTextSize = (int) res.getDimensionPixelOffset(
                R.dimen.function_key_cn_text_size_t1);
        functionKeyEnterTextSize = (int) res.getDimensionPixelOffset(
                R.dimen.function_key_enter_text_size_t1);
        functionKeySymbolTextSize = (int) res.getDimensionPixelOffset(
                R.dimen.function_key_symbol_text_size_t1);
        moreKeyTextSize = (int) res.getDimensionPixelOffset(R.dimen.more_key_text_size_t1);
        numKeyFontSize=(int) res.getDimensionPixelOffset(R.dimen.num_key_font_size);
        spaceKeyTextSize = res.getDimensionPixelSize(R.dimen.space_key_text_size);
        tibetanKeyTextSize = res.getDimensionPixelSize(R.dimen.tibetan_key_text_size);

        searchIcon = context.getDrawable(R.drawable.search_icon_selector);
        enterIcon = context.getDrawable(R.drawable.enter_icon_selector);
        fullScreenIcon = context.getDrawable(R.drawable.ic_input_full_screen);
        exitFullScreenIcon = context.getDrawable(R.drawable.ic_input_exit_full_screen);
    }

    public int getBlackColor() {
        return blackColor;
    }

    public int getWhiteColor() {
        return whiteColor;
    }

    public int getGrayColor() {return grayColor;}

    public Drawable getKeyBackground() {
        return keyBackground;
    }

    public Drawable getFunctionalKeyBackground() {
        return functionalKeyBackground;
    }

    /**
     * Builds a fresh drawable on each call and also stores it in the field. When isTonyProduct
     * holds and the app is initialised, it uses the tny background. When isPrincetonProduct holds,
     * the app is initialised and the counter is 0 or 1, it uses the pct background. Every other
     * case falls back to enter_key_bg_t1, so an initialised Princeton device with counter 2 gets
     * the t1 background.
     */
    public Drawable getEnterKeyBackground() {
        Context context = SystemUtil.getThemedContext();
        ChocolateApp chocolateApp = ChocolateApp.getInstance();
        int counter = chocolateApp.getCounter();
        if (BuildCompatUtils.isTonyProduct() && chocolateApp.isInitialized()) {
            enterKeyBackground = context.getDrawable(R.drawable.enter_key_bg_honor_tny);
        } else if (BuildCompatUtils.isPrincetonProduct() && chocolateApp.isInitialized() && (counter == 1 || counter == 0)) {
            enterKeyBackground = context.getDrawable(R.drawable.enter_key_bg_honor_pct);
        } else {
            enterKeyBackground = context.getDrawable(R.drawable.enter_key_bg_t1);
        }
        return enterKeyBackground;
    }

    /**
     * Makes the same three-way choice as getEnterKeyBackground but with the fun-key drawables. The
     * drawables come from the application object used as a Context rather than the themed context,
     * and the fallback is the functional-key t1 background.
     */
    public Drawable getFunKeyBackground() {
        ChocolateApp chocolateApp = ChocolateApp.getInstance();
        Context context = ChocolateApp.getInstance();
        int counter = chocolateApp.getCounter();
        if (BuildCompatUtils.isTonyProduct() && chocolateApp.isInitialized()) {
            funKeyBackground = context.getDrawable(R.drawable.btn_keyboard_fun_key_tony_right);
        } else if (BuildCompatUtils.isPrincetonProduct() && chocolateApp.isInitialized() && (counter == 1 || counter == 0)) {
            funKeyBackground = context.getDrawable(R.drawable.btn_keyboard_fun_key_princeton_right);
        } else {
            funKeyBackground = context.getDrawable(R.drawable.btn_keyboard_functional_key_t1);
        }
        return funKeyBackground;
    }

    //KeyShifted kB的Shifted图标
    public Drawable getShiftIcon() {
        return shiftIcon;
    }

    public Drawable getShiftCapitalIcon() {
        return shiftCapitalIcon;
    }

    public Drawable getShiftLockIcon() {
        return shiftLockIcon;
    }

    public Drawable getUnderwordPressedIcon() { return underwordPressedIcon;}

    public Drawable getUnderwordIcon() {
        return underwordIcon;
    }

    public int getPrimaryAlphaColor1() {
        return primaryAlphaColor1;
    }

    public int getPrimaryAlphaColor2() {
        return primaryAlphaColor2;
    }

    public int getSpaceKeyTextSize() {
        return spaceKeyTextSize;
    }

    public int getPrimaryAlphaColor3() {
        return primaryAlphaColor3;
    }

    public int getDefaultKeyFontSize() {
        return defaultKeyFontSize;
    }


    public int getFunctionKeyEnTextSize() {
        return functionKeyEnTextSize;
    }

    public int getFunctionKeyEnterTextSize() {
        return functionKeyEnterTextSize;
    }

    public int getFunctionKeyCnTextSize() {
        return functionKeyCnTextSize;
    }

    public int getFunctionKeySymbolTextSize() {return functionKeySymbolTextSize;}

    public int getMoreKeyTextSize() {return moreKeyTextSize;}

    public int getNumKeyFontSize() {return numKeyFontSize;}

    public int getTibetanKeyTextSize() {
        return tibetanKeyTextSize;
    }

    public Drawable getFullScreenIcon() {
        return fullScreenIcon;
    }
    public Drawable getExitFullScreenIcon() {
        return exitFullScreenIcon;
    }
    public Drawable getSearchIcon() { return searchIcon;}

    public int getPressedSelector() {
        return pressedSelector;
    }
}
