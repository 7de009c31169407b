/*
 * Declares the timer operations a pointer tracker relies on, namely starting and cancelling
 * long-press, key-repeat and dots timers, each keyed by the PointerTracker; in TimerHandler, x is
 * the post delay.
 */
package com.huawei.hiime.ui.view.bubble;

public interface TimerProxy {
    void startLongPressTimer(final PointerTracker tracker, int delay, int x);

    void startKeyRepeatTimer(final PointerTracker tracker, int repeatCount, int x);

    void cancelKeyRepeatTimer(final PointerTracker tracker);

    void cancelKeyTimers(final PointerTracker tracker);

    void startShowDotsTimer(final PointerTracker tracker, int x);

    void startHideDotsTimer(final PointerTracker tracker, int x);

    void cancelShowDotsTimer(final PointerTracker tracker);

    void cancelHideDotsTimer(final PointerTracker tracker);
}
