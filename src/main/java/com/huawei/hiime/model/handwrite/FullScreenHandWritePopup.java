/*
 * Shows a handwriting view in a popup as wide as the screen, reaching from the screen top down to
 * the anchor view's top edge. attachWriteView moves the view in and shows the popup, and
 * updateLayout resizes it as the keyboard moves. The orientation saved at attach time lets callers
 * notice a rotation since then.
 */
package com.huawei.hiime.model.handwrite;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;

/**
 * 全屏手写：把手写板放进键盘上方的弹出窗口，窗口盖住键盘以上的整块屏幕
 */
public class FullScreenHandWritePopup extends PopupWindow {
    private final View anchorView;
    private LatinIME latinIme;
    private int orientation;
    private int popupWidth;
    private int popupHeight;

    public FullScreenHandWritePopup(Context context, View anchorView) {
        super(context);
        this.anchorView = anchorView;
        setBackgroundDrawable(null);
        setClippingEnabled(false);
        popupWidth = ChocolateApp.getInstance().getScreenWidth();
    }

    public void setService(LatinIME service) {
        latinIme = service;
    }

    /**
     * 显示时的屏幕方向，方向变了要重新进入全屏手写
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * 把手写板放进弹出窗口并显示
     */
    public void attachWriteView(HandWriteView writeView) {
        // Showing a popup needs the anchor's window token, which is missing until the anchor is
        // attached to a window.
        if (writeView == null || anchorView.getWindowToken() == null) {
            return;
        }
        ViewParent parent = writeView.getParent();
        // A view can have only one parent, so it is taken out of its old one; when it is already
        // the content of the showing popup, it is left in place.
        if (parent instanceof ViewGroup && !(isShowing() && writeView == getContentView())) {
            ((ViewGroup) parent).removeView(writeView);
        }
        setContentView(writeView);
        if (latinIme != null) {
            orientation = latinIme.getCurrentOrientation();
        }
        // The anchor's screen y is used only until updateLayout gives a height; an anchor top at y
        // 1200 makes the popup 1200 pixels tall from y 0.
        if (popupHeight <= 0) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            popupHeight = location[1];
        }
        setWidth(popupWidth);
        setHeight(popupHeight);
        if (!isShowing()) {
            showAtLocation(anchorView, Gravity.TOP | Gravity.START, 0, 0);
        }
    }

    /**
     * 输入法的位置变了：窗口宽 width，下边到 top 为止
     */
    public void updateLayout(int width, int top) {
        popupWidth = width;
        popupHeight = top;
        if (isShowing()) {
            update(0, 0, popupWidth, popupHeight);
        }
    }

    /**
     * 收起弹出窗口，手写板留在窗口里，等下次显示
     */
    public void hidePopup() {
        dismiss();
    }
}
