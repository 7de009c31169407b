/*
 * Turns key-timer requests into delayed messages on this handler and dispatches them when they
 * fire. Long-press and repeat messages carry the PointerTracker as obj, so cancelling by tracker
 * removes only that pointer's messages, while cancelAllKeyRepeatTimers and the dots methods clear
 * a message type for all pointers. A fired long-press message calls the tracker, a fired repeat
 * message clears every pending repeat and then calls the tracker, and the two popup messages call
 * the DrawingProxy owner.
 */
package com.huawei.hiime.ui.view.bubble;

import android.os.Message;

import com.huawei.hiime.Keyboard;

public final class TimerHandler extends LeakGuardHandlerWrapper<DrawingProxy> implements TimerProxy {
    private static final String TAG = "TimerHandler";

    private static final int MSG_LONGPRESS_KEY = 1;
    private static final int MSG_KEY_REPEAT = 2;
    // Repeat message for a key whose code is -1
    private static final int MSG_REPEAT_KEY = 3;
    private static final int MSG_SHOW_DOTS = 9;
    private static final int MSG_HIDE_DOTS = 10;

    public TimerHandler(DrawingProxy handlerOwner) {
        super(handlerOwner);
    }

    @Override
    public void handleMessage(Message msg) {
        DrawingProxy drawingProxy = getReference();
        // A null owner drops every message type, including the long-press and repeat messages that
        // only need the tracker.
        if (drawingProxy == null) {
            return;
        }

        switch (msg.what) {
            case 1:
                PointerTracker tracker = (PointerTracker) msg.obj;
                tracker.onLongPressStart();
                break;
            case 2:
            case 3:
                // Pending repeats of all trackers are cleared before repeatKeyCode runs, so any
                // repeat timer started from inside that call is kept.
                cancelAllKeyRepeatTimers();
                tracker = (PointerTracker) msg.obj;
                tracker.repeatKeyCode(msg.arg1, msg.arg2);
                break;
            case 9:
                drawingProxy.hideSwitchBubble();
                break;
            case 10:
                drawingProxy.dismissAllPopups();
                break;
        }
    }

    @Override
    public void startLongPressTimer(final PointerTracker tracker, int delay, int x) {
        final Keyboard.Key key = tracker.getCurrentKey();
        // x is the post delay in milliseconds; a zero x or a pointer with no current key schedules
        // nothing.
        if (key == null || x == 0) {
            return;
        }

        // arg1 carries the key's first code and arg2 the delay value.
        sendMessageDelayed(
                obtainMessage(MSG_LONGPRESS_KEY, key.codes[0], delay,
                        tracker), x);
    }

    private void cancelLongPressTimer(final PointerTracker tracker) {
        removeMessages(MSG_LONGPRESS_KEY, tracker);
    }

    @Override
    public void startKeyRepeatTimer(final PointerTracker tracker, int repeatCount, int x) {
        final Keyboard.Key key = tracker.getCurrentKey();
        if (key == null) {
            return;
        }

        final int delay;
        // The local named delay holds the message type, not a time: keys whose first code is -1
        // use MSG_REPEAT_KEY and others MSG_KEY_REPEAT, and both are handled alike when fired.
        if (key.codes[0] == -1) {
            delay = MSG_REPEAT_KEY;
        } else {
            delay = MSG_KEY_REPEAT;
        }
        sendMessageDelayed(obtainMessage(delay, key.codes[0], repeatCount, tracker), x);
    }

    @Override
    public void cancelKeyRepeatTimer(final PointerTracker tracker) {
        removeMessages(MSG_KEY_REPEAT, tracker);
        removeMessages(MSG_REPEAT_KEY, tracker);
    }

    public void cancelAllKeyRepeatTimers() {
        removeMessages(MSG_KEY_REPEAT);
        removeMessages(MSG_REPEAT_KEY);
    }

    @Override
    public void cancelKeyTimers(final PointerTracker tracker) {
        cancelLongPressTimer(tracker);
        cancelKeyRepeatTimer(tracker);
    }

    @Override
    public void startShowDotsTimer(final PointerTracker tracker, int x) {
        // tracker and x are unused here: any pending MSG_SHOW_DOTS is dropped and a new one is
        // queued with no delay.
        removeMessages(MSG_SHOW_DOTS);
        sendEmptyMessage(MSG_SHOW_DOTS);
    }

    @Override
    public void startHideDotsTimer(final PointerTracker tracker, int x) {
        removeMessages(MSG_HIDE_DOTS);
        sendEmptyMessage(MSG_HIDE_DOTS);
    }

    @Override
    public void cancelShowDotsTimer(final PointerTracker tracker) {
        removeMessages(MSG_SHOW_DOTS);
    }

    @Override
    public void cancelHideDotsTimer(final PointerTracker tracker) {
        removeMessages(MSG_HIDE_DOTS);
    }
}
