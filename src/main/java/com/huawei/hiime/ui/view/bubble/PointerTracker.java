/*
 * Turns raw touch events into key tracking for a soft keyboard, with one PointerTracker per
 * pointer id kept in a shared static list. processMotionEvent takes each MotionEvent and sends it
 * to onDownEvent, onMoveEvent, onUpEvent or onCancelEvent; moves are sent to every active
 * pointer's tracker. All trackers share state set through static setters: the drawing and timer
 * proxies, the parameters, the listener and a block-all flag. init must run before any event,
 * because down handling reads params and drawingProxy. Feedback goes out through the DrawingProxy
 * (previews, popups, swipes), timers through TimerProxy, and delete/voice actions through the
 * keyboard action listener.
 */
package com.huawei.hiime.ui.view.bubble;

import android.content.Context;
import android.content.res.Resources;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.Keyboard;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements PointerTrackerQueue.Element so the shared queue can call onPhantomUpEvent and
 * cancelTracking on trackers that are still down.
 */
public final class PointerTracker implements PointerTrackerQueue.Element {

    /**
     * Stays null until init runs; setKeyOffset checks for null, but onDownEvent and detectKeyAt
     * read it directly.
     */
    private static PointerTrackerParams params;
    private static DrawingProxy drawingProxy;
    private static TimerProxy timerProxy;
    /**
     * Read once when the class loads and used as both arguments to startLongPressTimer.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * The position in the list equals the pointer id, because getTracker fills every gap up to the
     * requested id.
     */
    private static ArrayList<PointerTracker> trackers = new ArrayList<>();
    /**
     * Holds the trackers that are currently down: added in onDownEventInternal, removed on up or
     * in finishSpaceSwipe.
     */
    private static PointerTrackerQueue queue = new PointerTrackerQueue();
    private static KeyboardView.OnKeyboardActionListener keyboardActionListener = null;
    /**
     * While true, processMotionEvent drops every event after it assigns a missing detector.
     */
    private static boolean blockAllEvents = false;
    private final int pointerId;
    private KeyDetector keyDetector = null;
    /**
     * Set by onLongPressStart from drawingProxy.hasFreeKeyPreview; while true, moves go straight
     * to drawingProxy.onKeyMoving and releaseKey keeps the preview graphics.
     */
    private boolean slideMode = false;
    /**
     * True after drawingProxy.handleKeyMotion accepts an upward drag-out; clearPendingGesture
     * resets it and notifies the proxy.
     */
    private boolean gesturePending = false;
    private Keyboard.Key currentKey = null;
    /**
     * -1 means no swipe yet, 0 a rightward step of at least 15dp, and 1 a leftward one; it decides
     * which dots timer checkSwipe starts near the screen edges.
     */
    private int swipeDirection = -1;
    /**
     * Set by checkSwipe and cleared on up. While set, every move is processed even on the same
     * key, and the up sends no key.
     */
    private boolean hasMoved = false;
    /**
     * -1 when no repeat is active; otherwise the code of the repeating key, which
     * onUpEventInternal compares with the released key.
     */
    private int repeatKeyCode = -1;
    private boolean previewEnabled = false;
    /**
     * Set on up and cleared on down, so move loops and duplicate up events skip this pointer once
     * it is lifted.
     */
    private boolean released = false;
    /**
     * Set by cancelTracking; until the next down it stops move handling and key sending on up.
     */
    private boolean eventBlocked;
    private int downX;
    private int downY;
    /**
     * lastMoveX and lastMoveY are the reference point for swipe deltas; they are reset on down and
     * after each 15dp swipe step.
     */
    private int lastMoveX;
    private int lastMoveY;
    /**
     * lastX and lastY are the last point passed to detectKeyAt; the noise filter and
     * onPhantomUpEvent use them.
     */
    private int lastX;
    private int lastY;
    /**
     * keyX and keyY are the point where currentKey was last set; detectAndSendKey uses them as the
     * preview position.
     */
    private int keyX;
    private int keyY;
    /**
     * Time of the last up, compared with the next down time by the noise filter.
     */
    private long lastEventTime;
    private Keyboard.Key downKey = null;

    private PointerTracker(int id) {
        pointerId = id;
    }

    public static void init(Context context, TimerProxy tProxy, DrawingProxy dProxy) {
        params = new PointerTrackerParams(context);

        drawingProxy = dProxy;
        timerProxy = tProxy;
    }

    /**
     * Creates trackers lazily: with 2 trackers and id 4, ids 2, 3 and 4 are created and tracker 4
     * is returned.
     */
    public static PointerTracker getTracker(int id) {
        int curSize = trackers.size();
        if (id >= curSize) {
            for (int i = curSize; i <= id; i++) {
                trackers.add(new PointerTracker(i));
            }
        }

        return trackers.get(id);
    }

    public static void releaseAll() {
        queue.releaseAll();
    }

    /**
     * Only trackers that already exist are updated; ones created later get a detector through
     * assignDetectorIfNull on their first event.
     */
    public static void setKeyDetector(KeyDetector keyDetector) {
        if (keyDetector.getKeyboard() == null) {
            return;
        }
        int size = trackers.size();
        for (int i = 0; i < size; i++) {
            PointerTracker tracker = trackers.get(i);
            tracker.assignDetector(keyDetector);
        }
    }

    public static void setListener(KeyboardView.OnKeyboardActionListener listener) {
        keyboardActionListener = listener;
    }

    public static void setKeyOffset(int offsetX, int offsetY) {
        if (params != null) {
            params.setOffset(offsetX, offsetY);
        }
    }

    private void assignDetector(KeyDetector keyDetector) {
        this.keyDetector = keyDetector;
    }

    private void assignDetectorIfNull(KeyDetector detector) {
        if (keyDetector == null) {
            keyDetector = detector;
        }
    }

    public Keyboard.Key getCurrentKey() {
        return currentKey;
    }

    /**
     * The gesture and slide flags go to the proxy so it can choose how to release the preview.
     */
    private void setReleasedKeyGraphics(Keyboard.Key key, boolean shouldDismissPopup) {
        logEventKey("setReleasedKeyGraphics key, ", key);

        if (key == null) {
            return;
        }

        drawingProxy.showKeyPreviewOptions(key, gesturePending, slideMode, shouldDismissPopup);
    }

    private void setPressedKeyGraphics(Keyboard.Key key, long eventTime) {
        logEventKey("setPressedKeyGraphics key, ", key);

        if (key == null) {
            return;
        }

        drawingProxy.showKeyPreview(key, true);
    }

    public static void setBlockAllEvents(boolean blockAllEvents) {
        PointerTracker.blockAllEvents = blockAllEvents;
    }

    // Detects the key at the point and makes it the current key
    private Keyboard.Key detectKey(int x, int y, long eventTime) {
        Keyboard.Key key = detectKeyAt(null, x, y);

        return setCurrentKey(key, x, y);
    }

    /**
     * Rounds toward zero the Euclidean distance: (0,0) to (3,4) gives 5.
     */
    private static int distance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;

        return (int) Math.hypot(dx, dy);
    }

    /**
     * Records the raw point in lastX/lastY before the detector applies the shared key offset.
     */
    private Keyboard.Key detectKeyAt(Keyboard.Key oldKey, int x, int y) {
        lastX = x;
        lastY = y;
        int offsetX = params.offsetX;
        int offsetY = params.offsetY;
        return keyDetector.getKeyAt(x, y, oldKey, offsetX, offsetY);
    }

    private Keyboard.Key resolveKey(Keyboard.Key oldKey, int x, int y) {
        return detectKeyAt(oldKey, x, y);
    }

    private Keyboard.Key setCurrentKey(Keyboard.Key key, int x, int y) {
        currentKey = key;
        keyX = x;
        keyY = y;
        return key;
    }

    private void releaseAllInstance() {
        releaseAll();
    }

    /**
     * 处理触屏事件
     */
    public void processMotionEvent(MotionEvent me, KeyDetector keyDetector) {
        // Called on the tracker of the pointer that caused the action; for move events the loop
        // below looks up each pointer's own tracker instead.
        Logger.debug("PointerTracker", "current pointer id: " + pointerId);

        assignDetectorIfNull(keyDetector);
        if (blockAllEvents) {
            Logger.error("PointerTracker", "processMotionEvent block all event");
            return;
        }

        //得到动作
        final int action = me.getActionMasked();
        final long eventTime = me.getEventTime();
        // A move event carries the positions of all pointers, so each tracker that is not yet
        // released gets its own coordinates.
        if (action == MotionEvent.ACTION_MOVE) {
            final int pointerCount = me.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                final PointerTracker tracker = getTracker(me.getPointerId(i));

                if (tracker.released) {
                    continue;
                }

                final int x = (int) me.getX(i);
                final int y = (int) me.getY(i);
                tracker.assignDetectorIfNull(keyDetector);

                tracker.onMoveEvent(x, y, eventTime, me);
            }
            return;
        }

        // For down, up and cancel, only the pointer at the action index is handled by this
        // tracker.
        final int index = me.getActionIndex();
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                //如果是第一个手指按下
                if (action == MotionEvent.ACTION_DOWN) {
                    onDownEvent(x, y, eventTime, keyDetector);
                    //第二指按下
                } else {
                    //更新其他手指事件
                    updateOtherPointers(me, index, eventTime);
                    // blockAllEvents is read again after the other pointers' up handling has run,
                    // before this new pointer's down is processed.
                    if (blockAllEvents) {
                        Logger.error("PointerTracker", "processMotionEvent block ACTION_POINTER_DOWN");
                        return;
                    }
                    onDownEvent(x, y, eventTime, keyDetector);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A pointer already released, for example by updateOtherPointers when another
                // finger went down, ignores its own later up.
                if (this.released) {
                    return;
                }

                //如果是第一个手指抬起
                if (action == MotionEvent.ACTION_UP) {
                    onUpEvent(x, y, eventTime);
                } else {
                    onUpEvent(x, y, eventTime);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                onCancelEvent(x, y, eventTime);
                break;
            default:
                break;
        }
    }

    /**
     * Captures previewEnabled at down time; it governs move and up handling until the next down.
     */
    private void onDownEvent(int x, int y, long eventTime, KeyDetector detector) {
        this.released = false;
        Trace.beginSection("onDownEvent");

        //是否显示键盘选择气泡
        this.previewEnabled = drawingProxy.isKeyboardSwitchShown();
        assignDetector(detector);
        logEventPoint("onDownEvent:", x, y, eventTime);
        // Noise filter: a down that comes within noiseTimeThreshold ms of the last up and within
        // noiseDistanceThreshold px of the last detected point is cancelled, and its down position
        // is not stored.
        if (eventTime - lastEventTime < params.noiseTimeThreshold
                && distance(x, y, lastX, lastY) < params.noiseDistanceThreshold) {
            cancelTracking();
            Trace.endSection();
            return;
        }
        this.downX = x;
        this.downY = y;
        lastMoveX = x;
        lastMoveY = y;
        onDownEventInternal(x, y, eventTime);
        Trace.endSection();
    }

    /**
     * Detects the key, joins the queue, starts repeat and long-press timers, and draws the key as
     * pressed.
     */
    private void onDownEventInternal(int x, int y, long eventTime) {
        final Keyboard.Key key = detectKey(x, y, eventTime);

        this.downKey = key;

        // Pressing a modifier key first releases every other pointer in the queue.
        if (key != null && key.isModifier()) {
            queue.releaseAllPointers(eventTime);
        }
        queue.add(this);

        //打印相关信息
        logEventKey("onDownEventInternal, key:", key);

        this.eventBlocked = false;
        this.slideMode = false;
        clearPendingGesture();

        // If the proxy already shows a preview for this key, the position is updated at once; a
        // key that cannot repeat then cancels tracking, so moves and the up do nothing more.
        if (drawingProxy.isKeyPreviewShown(key)) {
            detectAndSendKey(key, x, y);
            //处理长按特殊键(space) 能在辅助窗口连续选择时
            if (key != null && !key.repeatable) {
                cancelTracking();
                return;
            }
        }

        //显示文本的按键
        if (key != null) {
            // Timers are skipped only when all three hold: the nine-key popup is shown, the code
            // is 32, and there is no long-press data.
            if (!drawingProxy.isNineKeysPopupShown() || key.codes[0] != 32 || key.longPressData != null) {
                startRepeatKey(key);
                scheduleKeyTimer(key);
            }

            //设置按键按下
            setPressedKeyGraphics(key, eventTime);
        }
    }

    /**
     * The proxy is notified only when a gesture was pending; the flag is cleared either way.
     */
    private void clearPendingGesture() {
        if (gesturePending) {
            drawingProxy.isTrackingPointer(this);
        }
        gesturePending = false;
    }

    private void onMoveEvent(int px, int py, long eventTime, MotionEvent me) {
        Trace.beginSection("onMoveEvent");
        logEventPoint("onMoveEvent:", px, py, eventTime);
        if (eventBlocked) {
            Trace.endSection();
            return;
        }
        onMoveEventInternal(me, px, py, eventTime);
        Trace.endSection();
    }

    /**
     * The release graphics are skipped during a gesture or slide so the proxy's popup stays; key
     * timers are always cancelled.
     */
    private void releaseKey(Keyboard.Key key) {
        if (!gesturePending && !slideMode) {
            setReleasedKeyGraphics(key, true);
        }

        timerProxy.cancelKeyTimers(this);
    }

    /**
     * 点触滑动事件
     */
    private void onMoveEventInternal(MotionEvent me, int x, int y, long eventTime) {
        final Keyboard.Key oldKey = currentKey;

        //打印关键字
        logEventKey("onMoveEventInternal, oldKey:", oldKey);

        //滑动模式设置
        if (slideMode) {
            drawingProxy.onKeyMoving(me, x, downX, oldKey);
            return;
        }

        //重新判断按键
        Keyboard.Key key = resolveKey(oldKey, x, y);
        logEventKey("onMoveEventInternal, newKey:", key);
        // A move is processed only when the key under the finger changed or a swipe has already
        // begun.
        if (oldKey != key || hasMoved) {
            // When previews are enabled and the down key is not the delete code -5, the move only
            // shifts the highlighted preview key.
            if (downKey != null && previewEnabled && downKey.codes[0] != -5) {
                keyboardActionListener.removeLongPressDeleteMsg();
                releaseKey(oldKey);
                setCurrentKey(key, x, y);
                //是否是相邻字符
                drawingProxy.isAdjacentKey(downKey, oldKey, key);
            } else {
                int deleteKey = -5;
                // Moves that start on the delete key only cancel its pending long-press delete
                // message.
                if (oldKey != null && oldKey.codes[0] == deleteKey) {
                    keyboardActionListener.removeLongPressDeleteMsg();
                    return;
                }

                // Horizontal swipe checks run only when checkVerticalMovement returns false,
                // meaning no key or mostly horizontal motion.
                if (!checkVerticalMovement(me, x, y, oldKey)) {
                    checkSwipe(x, y);
                }

                if (isKeyChanged(x, y, eventTime, key)) {
                    releaseKey(oldKey);
                }
            }
        }
    }

    /**
     * For a 1080 px wide screen the edge band is 108 px: x at most 108 after a leftward swipe
     * starts the show-dots timer, and x at least 972 after a rightward swipe starts the hide-dots
     * timer.
     */
    private void checkSwipe(int x, int y) {
        hasMoved = true;
        if (!PointerTracker.drawingProxy.isPreviewShowing()) {
            return;
        }
        final int deltaX = x - lastMoveX;
        final float previewLeftBoundary = ChocolateApp.getInstance().getScreenWidth() * 0.1f;
        if (x <= previewLeftBoundary && swipeDirection == 1) {
            timerProxy.startShowDotsTimer(this, 0);
        } else if (x >= (ChocolateApp.getInstance().getScreenWidth() - previewLeftBoundary)
                && swipeDirection == 0) {
            timerProxy.startHideDotsTimer(this, 0);
        } else {
            timerProxy.cancelShowDotsTimer(this);
            timerProxy.cancelHideDotsTimer(this);

            final Context context = params.getContext();
            // A step of 15dp or more from the last move point sets the direction and moves the
            // reference point, so the next step is measured from here.
            if (context != null && Math.abs(deltaX) >= SystemUtil.dpToPx(context, 15.0f)) {
                if (deltaX > 0) {
                    PointerTracker.drawingProxy.dismissAllPopups();
                    swipeDirection = 0;
                    setLastMove(x, y);
                } else {
                    PointerTracker.drawingProxy.hideSwitchBubble();
                    swipeDirection = 1;
                    setLastMove(x, y);
                }
            }
        }

    }

    private void setLastMove(int x, int y) {
        lastMoveX = x;
        lastMoveY = y;
    }

    /**
     * 是否是外拖
     */
    private boolean isDraggedOut(Keyboard.Key key, int y) {
        // The drag counts as out when the finger rose more than one key height above the down
        // point: downY 500, height 80, y 410 gives 90 > 80.
        if (key == null) {
            return false;
        }
        return downY - y > key.height;
    }

    /**
     * 检查垂直滑动
     */
    private boolean checkVerticalMovement(MotionEvent me, int x, int y, Keyboard.Key key) {
        //打印按键
        logEventKey("checkVerticalMovement, oldKey:", key);

        // Returns true when the key is dragged out or the motion is mostly vertical, and false for
        // no key or mostly horizontal motion.
        if (key == null) {
            return false;
        }

        //如果是外拖
        if (isDraggedOut(key, y)) {
            if (!gesturePending) {
                //处理按键移动，并弹出9键子按键弹窗
                gesturePending = drawingProxy.handleKeyMotion(me, key);
            }
        } else {
            // Moving back down to within one key height of the down point cancels a pending
            // gesture.
            if (Math.abs(x - lastMoveX) < Math.abs(y - lastMoveY)) {
                if (y > downY - key.height) {
                    if (gesturePending) {
                        //清除第一个展示的子按键
                        clearPendingGesture();
                    }
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * 第二指按下时，给其他所有手指发送抬起事件。
     */
    private void updateOtherPointers(MotionEvent me, int index, long eventTime) {
        // Each pointer other than the new one gets an up at its current position, so a key in
        // progress is finished before the second finger's down.
        final int pointerCount = me.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            if (i != index) {
                final int x = (int) me.getX(i);
                final int y = (int) me.getY(i);
                final PointerTracker tracker = getTracker(me.getPointerId(i));
                tracker.onUpEvent(x, y, eventTime);
            }
        }
    }

    private void onUpEvent(int x, int y, long eventTime) {
        Trace.beginSection("onUpEvent");
        logEventPoint("onUpEvent  :", x, y, eventTime);

        // released is set before the internal handling, so a later up or move for this pointer is
        // skipped.
        released = true;
        onUpEventInternal(x, y, eventTime);
        if (previewEnabled) {
            drawingProxy.dismissAllPreviews();
        }
        queue.remove(this);
        Trace.endSection();
    }

    @Override
    public void onPhantomUpEvent(long eventTime) {
        // A phantom up has no coordinates, so the last detected point is used; cancelTracking then
        // blocks this pointer until its next down.
        logEventPoint("onPhantomUpEvent:", lastX, lastY, eventTime);
        onUpEventInternal(lastX, lastY, eventTime);
        cancelTracking();
    }

    private void onUpEventInternal(int x, int y, long eventTime) {
        // Captures and clears the swipe flag first; a swipe suppresses sending a key on this up.
        final boolean wasRepeatableKeyInvoked = hasMoved;
        hasMoved = false;//reset,onUpEventInternal设置点是否有滑动

        this.lastEventTime = eventTime;//最后事件设置

        Keyboard.Key oldKey = currentKey;
        // currentKey is cleared before resolving, so the tracker holds no key after up.
        currentKey = null;
        final Keyboard.Key key = resolveKey(oldKey, x, y);//重新判断字符
        logEventKey("onUpEventInternal oldKey, ", oldKey);
        logEventKey("onUpEventInternal newKey, ", key);

        //长按键的形况
        final int code = repeatKeyCode;
        repeatKeyCode = -1;
        setReleasedKeyGraphics(oldKey, true);

        // A blocked tracker releases the key graphics but sends no key.
        if (eventBlocked) {
            return;
        }

        //普通短按抬起
        if (!wasRepeatableKeyInvoked && !slideMode && !gesturePending) {
            //下面是长按Key的响应
            final int longPressDeleteKey = -5;//长按删除键
            //如果响应的按键被触发了
            if (oldKey != null && oldKey.repeatable && oldKey.codes[0] == code) {

                //处理连续删除键
                if (oldKey.codes[0] == longPressDeleteKey) {
                    // A leftward slide of more than 120 px with less than 150 px of vertical drift
                    // resets delete, e.g. downX 600 and x 450 gives -150.
                    if (x - downX < -120 && Math.abs(y - downY) < 150) {//做条件判断，现在只在长按下有效
                        keyboardActionListener.onDeleteReset();//清除上次设置的哨兵
                    } else if (key == oldKey && !drawingProxy.isKeyPreviewShown(oldKey)) {
                        detectAndSendKey(oldKey, keyX, keyY);
                    }
                    keyboardActionListener.sendUpDeleteMsg();
                    keyboardActionListener.removeLongPressDeleteMsg();
                }
            } else if (!drawingProxy.isKeyPreviewShown(oldKey)) {
                // With previews enabled and the finger not above the view, the key under the
                // finger is sent; otherwise the key held before the up.
                if (previewEnabled && y >= 0) {
                    detectAndSendKey(key, keyX, keyY);
                } else {
                    detectAndSendKey(oldKey, keyX, keyY);
                }
            }
        }

        //清除手势
        swipeDirection = -1;
        timerProxy.cancelShowDotsTimer(this);
        timerProxy.cancelHideDotsTimer(this);
        timerProxy.cancelKeyTimers(this);
        clearPendingGesture();

        this.slideMode = false;

        downX = 0;
        downY = 0;
        lastMoveX = 0;
        lastMoveY = 0;

        keyboardActionListener.removeLongPressDeleteMsg();
        drawingProxy.dismissNineKeysPopup();
    }

    @Override
    public void cancelTracking() {
        // Besides feedback through LatinIME, this only sets eventBlocked; onDownEvent clears it
        // later.
        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME != null) {
            latinIME.setVibrateAndSound(5);
        }
        eventBlocked = true;
    }

    /**
     * 长按开始
     */
    public void onLongPressStart() {
        //取消长按时间
        timerProxy.cancelKeyRepeatTimer(this);//取消快速点击

        // Cancels key repeat first, so a long press on a repeatable key stops its repeat.
        Keyboard.Key oldKey = getCurrentKey();
        if (oldKey == null) {
            return;
        }

        //如果是空格键
        if (oldKey.codes[0] == 32) {
            // A long press on code 32 ends tracking for this pointer instead of entering slide
            // mode.
            finishSpaceSwipe();
            return;
        }

        //设置是否显示自由按键
        slideMode = drawingProxy.hasFreeKeyPreview(oldKey);
    }

    /**
     * 空格键滑动结束
     */
    private void finishSpaceSwipe() {
        // Releases the graphics and leaves the queue at once, since the later up will be blocked.
        clearPendingGesture();
        cancelTracking();
        setReleasedKeyGraphics(currentKey, true);
        queue.remove(this);
    }

    private void onCancelEvent(int x, int y, long eventTime) {
        logEventPoint("onCancelEvt:", x, y, eventTime);
        // Clears the whole queue and resets only this tracker's flags, timers and graphics.
        releaseAllInstance();
        releaseAll();
        queue.releaseAllPointers(eventTime);
        resetState();
    }

    private void resetState() {
        slideMode = false;
        // gesturePending is cleared before clearPendingGesture, so the proxy is not notified here.
        gesturePending = false;
        released = true;

        timerProxy.cancelKeyTimers(this);
        setReleasedKeyGraphics(currentKey, true);
        clearPendingGesture();
        keyboardActionListener.removeLongPressDeleteMsg();
    }

    /**
     * 判断是否更改字符
     */
    private boolean isKeyChanged(int x, int y, long eventTime, Keyboard.Key newKey) {
        // A different key counts as a change only once the finger is at least the slop away from
        // the old key: slop square 400 needs a squared distance of 400, i.e. 20 px.
        Keyboard.Key oldKey = currentKey;
        if (newKey == oldKey) {
            return false;
        } else if (oldKey == null) {
            return true;
        } else {
            final int slopSquare = keyDetector.getSlopSquare(false);
            return oldKey.squaredDistanceFrom(x, y) >= slopSquare;
        }
    }

    private void scheduleKeyTimer(Keyboard.Key key) {
        if (key == null) {
            return;
        }

        int longPressTimeout = getLongPressTimeout();
        // A zero or negative system timeout disables the long-press timer.
        if (longPressTimeout <= 0) {
            return;
        }
        timerProxy.startLongPressTimer(this, longPressTimeout, longPressTimeout);
    }

    private int getLongPressTimeout() {
        return longPressTimeout;
    }

    private void logEventPoint(String prefix, int x, int y, long eventTime) {
    }

    private void logEventKey(String prefix, Keyboard.Key key) {
    }

    /**
     * Does nothing for a null key; otherwise only asks the proxy to place the key preview at the
     * given point.
     */
    private void detectAndSendKey(Keyboard.Key key, int x, int y) {
        logEventKey("detectAndSendKey, ", key);
        if (key == null) {
            return;
        }
        drawingProxy.updateKeyPreviewPosition(key, x, y);
    }

    private void startRepeatKey(Keyboard.Key key) {
        logEventKey("startRepeatKey, ", key);
        if (key == null) {
            return;
        }

        if (!key.repeatable) {
            return;
        }

        //长按删除键
        final int deleteKey = -5;
        // The delete code -5 posts a long-press delete message after 400 ms instead of using the
        // repeat timer.
        if (key.codes[0] == deleteKey) {
            repeatKeyCode = key.codes[0];
            keyboardActionListener.sendLongPressDeleteMsg(400);
        } else {
            repeatKey(1);
        }
    }

    /**
     * Repeat-timer callback: it keeps repeating while the current key still has the given code,
     * otherwise it clears repeatKeyCode; voice keys call onVoice once instead.
     */
    public void repeatKeyCode(int keyCode, int repeatCount) {
        Keyboard.Key key = getCurrentKey();
        if (key != null && key.codes[0] == keyCode) {
            repeatKeyCode = keyCode;
            if (isVoiceKey(key, keyCode)) {
                keyboardActionListener.onVoice();
            } else {
                repeatKey(repeatCount + 1);
                detectAndSendKey(key, keyX, keyY);
            }
        } else {
            repeatKeyCode = -1;
        }
    }

    private void repeatKey(int repeatCount) {
        // The first repeat waits 400 ms and each later one 50 ms, since the count grows by 1 on
        // every callback.
        int delay = (repeatCount == 1) ? 400 : 50;
        timerProxy.startKeyRepeatTimer(this, repeatCount, delay);
    }

    /**
     * 是否是语音按键
     */
    private boolean isVoiceKey(Keyboard.Key key, int keyCode) {
        // Parsed as (code 32 with long-press data) or code -130.
        return keyCode == 32 && key.longPressData != null || keyCode == -130;
    }

    /**
     * Holds noise thresholds read from resources plus the key offset that all trackers share.
     */
    static final class PointerTrackerParams {
        /**
         * The context is held weakly, so getContext can return null and checkSwipe then skips the
         * step test.
         */
        public final WeakReference<Context> contextRef;
        public final int noiseTimeThreshold;
        public final int noiseDistanceThreshold;
        public int offsetX = 0;
        public int offsetY = 0;

        public PointerTrackerParams(Context context) {
            contextRef = new WeakReference<>(context);
            final Resources res = context.getResources();
            noiseTimeThreshold = res.getInteger(R.integer.config_touch_noise_threshold_time);
            noiseDistanceThreshold =
                    res.getDimensionPixelSize(R.dimen.config_touch_noise_threshold_distance);
        }

        public void setOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
        }

        public Context getContext() {
            return contextRef.get();
        }
    }
}
