/*
 * Shows a themed preview bubble above a key on the nine-key keyboard when the user slides on it.
 * The constructor reads size, offset and text styling from the current popup theme and inflates
 * the content view once. showSlidPopupWindow filters out excluded key codes, reports the key,
 * computes a position from the key and the anchor's window location, and shows the window.
 * hidePopup dismisses it and clears the shown flag. Committed text is passed straight on to a
 * listener set by the caller.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.Keyboard;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.constant.SlidDirection;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

public class NineKeysPopupWindow extends PopupWindow {
    private Context context;

    private TextView popupTextView;

    private View anchorView;

    private View contentView;

    /**
     * Last position computed by computePopupPosition, kept alongside the array it returns.
     */
    private float popupX, popupY;

    /* ·弹出窗口高 */
    private int popupHeight = 0;

    /* 弹出窗口宽占屏幕的比例 */
    private float popupWidthRatio = 0;

    /* 弹出窗口Y偏移量基值 */
    private int popupYOffsetBase = 0;

    /* 弹出窗口Y偏移量 */
    private int popupYOffset = 0;

    /* 弹出预览气泡方向 */
    private SlidDirection slideDirection;

    private PopupWinTextCommitListener commitListener;

    private boolean unusedFlag = false;

    private boolean secondaryShown = false;

    private boolean shown = false;

    /**
     * @param windowAnchorView window anchor view
     * @param direction slide direction
     */
    public NineKeysPopupWindow(View windowAnchorView, SlidDirection direction) {
        super(windowAnchorView.getContext());

        ThemeManager themeManager = ChocolateApp.getInstance().getThemeManager();
        this.context = windowAnchorView.getContext();
        this.anchorView = windowAnchorView;
        slideDirection = direction;

        // initialize the view
        popupHeight = SystemUtil.dpToPx(themeManager.getPopupWindowTheme().getPopupHeight());
        popupWidthRatio = themeManager.getPopupWindowTheme().getPopupWidthRatio();
        popupYOffsetBase = SystemUtil.dpToPx(themeManager.getPopupWindowTheme().getPopupYOffsetBase());
        popupYOffset = themeManager.getPopupWindowTheme().getPopupYOffset();
        contentView = View.inflate(context, R.layout.nine_keys_keyboard_popup_window, null);
        Drawable bgDrawable =
            context.getResources().getDrawable(themeManager.getPopupWindowTheme().getBackgroundResId());

        popupTextView = contentView.findViewById(R.id.popup_window);
        popupTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, themeManager.getPopupWindowTheme().getTextSize());
        popupTextView.setTextColor(themeManager.getPopupWindowTheme().getTextColor());
        popupTextView.setTypeface(ChocolateApp.getInstance().getTypefaceManager().getTypeface(0));
        update();
        setBackgroundDrawable(bgDrawable);
    }

    public boolean isPopupShown() {
        return shown;
    }

    public TextView getPopupTextView() {
        return popupTextView;
    }

    public void setCommitListener(PopupWinTextCommitListener listener) {
        commitListener = listener;
    }

    public void preparePopup() {
        // Width is a share of the screen width: a 1080 px screen with a ratio of 0.25 gives 270
        // px.
        this.setWidth(Math.round((float) ChocolateApp.getInstance().getScreenWidth() * popupWidthRatio));
        this.setHeight(popupHeight);
        this.setContentView(contentView);
        this.contentView.setVisibility(View.VISIBLE);
    }

    /**
     *  Hide the popup window.
     **/
    public void hidePopup() {
        this.contentView.setVisibility(View.INVISIBLE);
        this.dismiss();
        // Only one flag is cleared per call, and shown is checked first.
        if (shown) {
            shown = false;
        } else if (secondaryShown) {
            secondaryShown = false;
        }
    }

    /**
     *  Slid string of primary character.
     *
     * @param key the current Key in use
     * @param keyCode key code
     **/
    public void showSlidPopupWindow(Keyboard.Key key, int keyCode) {
        Logger.debug("NineKeysPopupWindow", "enter showSlidPopupWindow");

        if (!isPrintableKey(keyCode)) {
            return;
        }

        // Reporting happens only when the IME instance is available; the popup is shown either
        // way.
        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME != null) {
            int keyboardMode = latinIME.getKeyboardSwitcher().getCurrentMode();
            HWReportManager.getInstance().reportKeyCode(keyCode, keyboardMode, 4);
        }

        int[] pos = this.computePopupPosition(key);
        int pu = pos[0];
        int pv = pos[1];
        this.setWidth(Math.round((float) ChocolateApp.getInstance().getScreenWidth() * popupWidthRatio));
        this.setHeight(popupHeight);
        setAttachedInDecor(false);

        this.showAtLocation(anchorView, Gravity.NO_GRAVITY, pu, pv);
        this.shown = true;
        Logger.debug("NineKeysPopupWindow", "exit showSlidPopupWindow");
    }

    private int[] computePopupPosition(Keyboard.Key key) {
        int x = key.x;
        int y = key.y;

        int[] pos = new int[2];
        int[] anchorViewPos = new int[2];

        anchorView.getLocationInWindow(anchorViewPos);

        // Only an upward slide gets a position, and for any other direction both coordinates stay
        // 0. Example: key y 100, popup height 150, base 20, anchor at window y 500 and offset 10
        // give 100 - 150 - 20 + 500 + 10 = 440.
        if (this.slideDirection == SlidDirection.UPSLID) {
            pos[0] = x;
            pos[1] = y - popupHeight - popupYOffsetBase + anchorViewPos[1] + popupYOffset;
        }
        popupX = pos[0];
        popupY = pos[1];

        return pos;
    }

    public void commitText2(String str) {
        // setCommitListener must have been called first, since the listener is used without a null
        // check.
        commitListener.commitText(str);
    }

    // Key codes for which no slide preview is shown.
    private boolean isPrintableKey(int keyCode) {
        // Returns false for the listed codes, so no preview is shown and no report is made for
        // them; every other code counts as printable.
        if (keyCode == -171 || keyCode == -130
            || keyCode == -120 || keyCode == -118
            || keyCode == -104 || keyCode == -5
            || keyCode == 0 || keyCode == 10
            || keyCode == 32 || keyCode == -127
            || keyCode == -126
            || keyCode == -125) {
            return false;
        } else {
            return true;
        }
    }

    public interface PopupWinTextCommitListener {
        void commitText(String str);
    }
}
