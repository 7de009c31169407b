package com.huawei.hiime.ui.view.bubble;

import android.os.Trace;

import com.huawei.hiime.Keyboard;
import com.huawei.hiime.Keyboard.Key;
import com.huawei.hiime.ui.view.CustomKeyboardView;
import com.huawei.hiime.util.Logger;

import java.util.List;

/**
 * Maps touch points to keys. A touch that stays inside the slop around the previous key keeps that
 * key, so small jitter does not change it.
 */
public class KeyDetector {
    private final int horizontalSlopSquare;
    private final int verticalSlopSquare;
    protected Key[] keys;
    private int touchX;
    private int touchY;
    private Keyboard keyboard;
    private CustomKeyboardView keyboardView = null;

    public KeyDetector(CustomKeyboardView keyboardView, float horizontalSlop, float verticalSlop) {
        // The slops are stored squared, for example 10.5 becomes 110 after truncation, so they can
        // be compared with squared distances without a square root.
        horizontalSlopSquare = (int) (horizontalSlop * horizontalSlop);
        verticalSlopSquare = (int) (verticalSlop * verticalSlop);
        this.keyboardView = keyboardView;
    }

    /**
     * Sets keyboard.
     *
     * @param keyboard Keyboard object.
     * @param x X coordinate
     * @param y Y coordinate
     */
    public void setKeyboard(Keyboard keyboard, float x, float y) {
        // A null keyboard is rejected here so that getKeyAt can rely on keys matching the current
        // keyboard.
        if (keyboard == null) {
            throw new NullPointerException();
        }
        touchX = (int) x;
        touchY = (int) y;
        this.keyboard = keyboard;
        List<Key> newKeys = this.keyboard.getKeys();
        // The key array is a snapshot taken when the keyboard is set. A later change to the
        // keyboard's key list is not seen until setKeyboard is called again.
        keys = newKeys.toArray(new Key[newKeys.size()]);
    }

    public int getSlopSquare(boolean isHorizontal) {
        // Note the crossing: passing true returns the vertical value and passing false returns the
        // horizontal value.
        return isHorizontal ? verticalSlopSquare : horizontalSlopSquare;
    }

    /**
     * Gets the keyboard object.
     *
     * @return The keyboard object.
     */
    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Gets key at the given point.
     *
     * @param x X-axis of point.
     * @param y Y-axis of point.
     * @param oldKey OldKey.
     * @param slopX slopX.
     * @param slopY slopY.
     * @return Key at the given point.
     */
    public Key getKeyAt(int x, int y, Key oldKey, int slopX, int slopY) {
        if (keyboard == null) {
            return null;
        }
        if (keyboardView == null) {
            return null;
        }
        // Every path must end the trace section, so it is ended before each return.
        Trace.beginSection("detectHitKey");
        if (isInKeyRange(x, y, oldKey, slopX, slopY)) {
            Trace.endSection();
            return oldKey;
        }
        int keyIndex = keyboardView.getKeyIndexAt(x, y, null);
        Trace.endSection();
        if (keyIndex == -1) {
            return null;
        }
        // This assumes the view's index refers to the same key order as the snapshot taken in
        // setKeyboard.
        return keys[keyIndex];
    }

    /**
     * is point in oldKey slop
     *
     * @param x x-axis of point.
     * @param y y-axis of point.
     * @param oldKey     oldKey.
     * @param slopX      slopX.
     * @param slopY      slopY.
     * @return in key range.
     */
    public boolean isInKeyRange(int x, int y, Key oldKey, int slopX, int slopY) {
        if (oldKey == null) {
            return false;
        }
        if (x >= oldKey.x - slopX && x <= oldKey.x + slopX + oldKey.width && y >= oldKey.y - slopY
                && y <= oldKey.y + slopY + oldKey.height) {
            return true;
        }

        Logger.debug("KeyDetector", "maybe moved to other key");
        return false;
    }
}
