package com.huawei.hiime.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hiime.Keyboard;

/**
 * 软键盘View的基类：持有键盘布局与按键动作监听，绘制、预览与弹出键盘由子类实现
 */
public abstract class KeyboardView extends View implements View.OnClickListener {

    /**
     * 键盘上的按键动作监听
     */
    public interface OnKeyboardActionListener {
        /**
         * 按下按键，primaryCode 为按键的主编码
         */
        void onPress(int primaryCode);

        /**
         * 抬起按键
         */
        void onRelease(int primaryCode);

        /**
         * 输出按键，keyCodes 为按键的全部编码
         */
        void onKey(int primaryCode, int[] keyCodes);

        /**
         * 输出按键，并带上触点的坐标
         */
        void onKey(int primaryCode, int[] keyCodes, int x, int y);

        /**
         * 输出一串文字
         */
        void onText(CharSequence text);

        void swipeLeft();

        void swipeRight();

        void swipeUp();

        void swipeDown();

        /**
         * 进入语音输入
         */
        void onVoice();

        /**
         * 长按删除键，delay 毫秒后开始连续删除
         */
        void sendLongPressDeleteMsg(int delay);

        /**
         * 删除键抬起
         */
        void sendUpDeleteMsg();

        /**
         * 取消尚未开始的连续删除
         */
        void removeLongPressDeleteMsg();

        /**
         * 清除上次删除留下的状态
         */
        void onDeleteReset();
    }

    /**
     * Null until setKeyboard is called. The shift getters then report false and the setters report
     * no change.
     */
    private Keyboard keyboard;
    private OnKeyboardActionListener keyboardActionListener;

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        keyboardActionListener = listener;
    }

    /**
     * May be null. Subclasses must check before dispatching to it.
     */
    protected OnKeyboardActionListener getOnKeyboardActionListener() {
        return keyboardActionListener;
    }

    /**
     * 换上新的键盘布局，并按它重新测量、重绘
     */
    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        // A new layout may need a different size, so it is measured again. The separate redraw
        // covers the case where the size stays the same.
        requestLayout();
        invalidateKeyboard();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * 设置大写状态，状态变化时重绘
     */
    public boolean setShifted(boolean shifted) {
        Keyboard current = getKeyboard();
        // Redraws and returns true only when the keyboard reports a real change. With no keyboard,
        // nothing happens and false is returned.
        if (current != null && current.setShifted(shifted)) {
            invalidateKeyboard();
            return true;
        }
        return false;
    }

    public boolean isShifted() {
        Keyboard current = getKeyboard();
        return current != null && current.isShifted();
    }

    /**
     * 设置符号上档状态，状态变化时重绘
     */
    public boolean setSymbolShifted(boolean shifted) {
        Keyboard current = getKeyboard();
        // Same rule as setShifted: redraw and true only on a reported change.
        if (current != null && current.setSymbolShifted(shifted)) {
            invalidateKeyboard();
            return true;
        }
        return false;
    }

    public boolean isSymbolShifted() {
        Keyboard current = getKeyboard();
        return current != null && current.isSymbolShifted();
    }

    /**
     * 收起键盘：松开仍按着的键，让它们不再画成按下状态
     */
    public void closeKeyboard() {
        Keyboard current = getKeyboard();
        // With no keyboard there is nothing to release and no redraw.
        if (current == null) {
            return;
        }
        for (Keyboard.Key key : current.getKeys()) {
            // Only the drawing state is cleared. The listener gets no onRelease for these keys.
            key.pressed = false;
        }
        invalidateKeyboard();
    }

    /**
     * 上滑手势交给监听处理
     */
    protected void onSwipeUpGesture() {
        // With no listener set, the gesture is dropped.
        if (keyboardActionListener != null) {
            keyboardActionListener.swipeUp();
        }
    }

    /**
     * 下滑手势交给监听处理
     */
    protected void onSwipeDownGesture() {
        if (keyboardActionListener != null) {
            keyboardActionListener.swipeDown();
        }
    }

    /**
     * 是否显示按键预览
     */
    public abstract void setPreviewEnabled(boolean previewEnabled);

    /**
     * 是否启用邻近按键纠错
     */
    public abstract void setProximityCorrectionEnabled(boolean enabled);

    /**
     * 弹出键盘打开在窗口的 (x, y) 处时，收起它上面的按键预览
     */
    public abstract void dismissPopupPreview(int x, int y);

    /**
     * 打开按键的扩展键盘，打开了返回 true
     */
    protected abstract boolean openPopupKeyboard(Keyboard.Key popupKey);

    /**
     * 重绘整个键盘
     */
    public abstract void invalidateKeyboard();

    /**
     * 重绘一个按键
     */
    public abstract void invalidateKey(int keyIndex);
}
