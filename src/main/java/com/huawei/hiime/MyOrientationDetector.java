package com.huawei.hiime;

import android.view.OrientationEventListener;

/**
 * 监听屏幕转动：横屏翻转 180 度时系统配置不变，这里发现旋转方向变了就重排键盘，
 * 让贴屏幕边缘的功能键换上对应一侧的背景
 */
class MyOrientationDetector extends OrientationEventListener {
    private final LatinIME latinIme;
    /**
     * -1 means no value has been recorded yet, so the first known orientation event forces a
     * relayout.
     */
    private int rotation = -1;

    MyOrientationDetector(LatinIME latinIme) {
        super(latinIme);
        this.latinIme = latinIme;
    }

    /**
     * 记下现在的旋转方向
     */
    void refreshOrientationRotation() {
        rotation = ChocolateApp.getInstance().getCounter();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Reported while the device lies flat; skipping it keeps the keyboard as it is.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int current = ChocolateApp.getInstance().getCounter();
        // Relayout only when the value changes, not on every sensor event.
        if (current != rotation) {
            rotation = current;
            latinIme.invalidateKeyboardView();
        }
    }
}
