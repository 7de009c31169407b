package com.huawei.hiime.model.handwrite;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.huawei.hiime.LatinIME;

/**
 * 全屏手写暂时收起时铺满屏幕的透明窗口：手指一碰屏幕就收起自己，恢复全屏手写
 */
public class MonitorScreenTouchPopup extends PopupWindow {
    private final LatinIME latinIme;

    public MonitorScreenTouchPopup(Context context) {
        super(context);
        // The context must be the LatinIME service; any other context throws ClassCastException
        // here.
        latinIme = (LatinIME) context;
        setContentView(new View(context));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fully transparent, so the screen underneath stays visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the first touch restores handwriting; the rest of that gesture is still
                // consumed.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                    latinIme.restoreFullScreenHandWritePopup();
                }
                return true;
            }
        });
    }

    /**
     * 在 anchor 所在的窗口上铺满屏幕显示
     */
    public void showAt(View anchor) {
        // A detached anchor has no token and showing would fail; a second show is skipped.
        if (anchor == null || anchor.getWindowToken() == null || isShowing()) {
            return;
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }
}
