package com.huawei.hiime.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.hiime.Keyboard;
import com.huawei.hiime.LatinKeyboard;

/**
 * 输入法主键盘View
 */
public class LatinKeyboardView extends CustomKeyboardView {
    /** 语音键的编码 */
    private static final int KEYCODE_VOICE = -130;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 切换大写
     */
    public void toggleShift() {
        Keyboard keyboard = getKeyboard();
        // Only a LatinKeyboard can toggle shift. Any other keyboard is left as it is and is not
        // redrawn.
        if (keyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) keyboard).toggleShift();
            invalidateKeyboard();
        }
    }

    /**
     * 切换 Alt（更多符号）
     */
    public void toggleAlt() {
        Keyboard keyboard = getKeyboard();
        if (keyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) keyboard).toggleAlt();
            invalidateKeyboard();
        }
    }

    /**
     * 全屏手写键的图标随全屏手写的状态变化
     */
    public void setFullScreenHandWrite(boolean fullScreen) {
        // Only a LatinKeyboard holds the full-screen handwriting state. For other keyboards the
        // call does nothing.
        Keyboard keyboard = getKeyboard();
        if (keyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) keyboard).setFullScreenState(fullScreen);
            invalidateKeyboard();
        }
    }

    /**
     * 重绘语音键，让它的图标跟上网络状态
     */
    public void invalidateVoiceKey() {
        // Only the voice key's area is redrawn, not the whole keyboard.
        invalidateKeyRect(findKeyByCode(KEYCODE_VOICE));
    }
}
