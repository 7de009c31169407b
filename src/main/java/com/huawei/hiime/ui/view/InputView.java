package com.huawei.hiime.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.huawei.hiime.R;

/**
 * 输入法的根View：包含候选区与软键盘，可整体屏蔽触摸
 */
public class InputView extends RelativeLayout {
    private boolean touchable = true;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设为 false 时，落在输入法上的触摸都被拦下，不再传给子View
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While untouchable, every gesture is taken from the children before they see it, whatever
        // they would do.
        return !touchable || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the gesture here, so it goes no further up either.
        return !touchable || super.onTouchEvent(event);
    }

    /**
     * 软键盘View
     */
    public LatinKeyboardView getKeyboardView() {
        // Null when the layout has no view with this id. onWindowShown checks for that.
        return (LatinKeyboardView) findViewById(R.id.keyboardView9Keys);
    }

    /**
     * 窗口显示时重绘软键盘，隐藏期间的状态变化在显示时反映出来
     */
    public void onWindowShown() {
        LatinKeyboardView keyboardView = getKeyboardView();
        if (keyboardView != null) {
            keyboardView.invalidateKeyboard();
        }
    }
}
