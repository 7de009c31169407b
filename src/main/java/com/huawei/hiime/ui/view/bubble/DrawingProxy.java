/*
 * Defines the callbacks that pointer tracking uses to reach the view that draws key previews.
 * Through these callbacks a tracker can show, move or query a key preview, ask whether the
 * nine-keys popup or the keyboard switch bubble is shown, check key adjacency and pointer
 * ownership, and dismiss previews and popups. PointerTracker is passed in so the implementer can
 * tell whether it is tracking that tracker.
 */
package com.huawei.hiime.ui.view.bubble;

import android.view.MotionEvent;

import com.huawei.hiime.Keyboard;

public interface DrawingProxy {
    void onKeyMoving(MotionEvent motionEvent, int pointerId,
            int currentPressedCode, Keyboard.Key currentPressedKey);

    void showKeyPreview(Keyboard.Key key, boolean isSlipSwipe);

    void showKeyPreviewOptions(Keyboard.Key key, boolean isSlipSwipe,
            boolean isKeyPressTimingValid, boolean isForceUpdate);

    boolean handleKeyMotion(MotionEvent motionEvent, Keyboard.Key key);

    boolean isAdjacentKey(Keyboard.Key key, Keyboard.Key touchedKey, Keyboard.Key oldKey);

    boolean isTrackingPointer(PointerTracker tracker);

    void updateKeyPreviewPosition(Keyboard.Key key, int downX, int downY);

    boolean isKeyPreviewShown(Keyboard.Key key);

    boolean hasFreeKeyPreview(Keyboard.Key key);

    boolean isKeyboardSwitchShown();

    boolean isNineKeysPopupShown();

    void dismissAllPreviews();

    boolean isPreviewShowing();

    void dismissAllPopups();

    void hideSwitchBubble();

    void dismissNineKeysPopup();
}
