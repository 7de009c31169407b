/*
 * Manages a fixed pool of preview bubbles and assigns one to each pressed key. All hints are
 * created up front and added to the placer view. A hint is either free or mapped to the key it is
 * showing for. When a hint is needed, the code first reuses the hint already showing for that key,
 * then a free hint (preferring one last owned by that key), and finally takes the hint that has
 * been showing longest. Dismissing a key returns its hint to the free queue, while finishing a key
 * only commits the hint and may schedule a hide.
 */
package com.huawei.hiime.ui.view.bubble;

import android.os.Trace;
import android.view.View;

import com.huawei.hiime.Keyboard.Key;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.BubbleHint.OnCommitBalloonHintListener;
import com.huawei.hiime.ui.view.CustomKeyboardView;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.ViewLayoutUtils;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class KeyPreviewChoreographer {
    /**
     * Every created hint; dismissAllKeyPreviews resets each hint listed here.
     */
    private final ArrayDeque<BubbleHint> allHints = new ArrayDeque<>();
    private final ArrayDeque<BubbleHint> freeHints = new ArrayDeque<>();

    /**
     * Keeps insertion order, so takeFirstShowingHint takes the key that was put earliest. Putting
     * an existing key again does not move it.
     */
    private final LinkedHashMap<Key, BubbleHint> showingHints = new LinkedHashMap<>();

    CustomKeyboardView keyboardView;
    DrawingPreviewPlacerView placerView;
    private OnCommitBalloonHintListener commitListener = null;

    /**
     * Pool size. With 0 there are no hints, every acquire returns null, and showKeyPreview returns
     * false.
     */
    private int hintCount = 1;

    public KeyPreviewChoreographer(CustomKeyboardView keyboardView, DrawingPreviewPlacerView placerView, int hintCount) {
        this.keyboardView = keyboardView;
        this.placerView = placerView;
        this.hintCount = hintCount;

        createHints();

        allHints.addAll(freeHints);
    }

    private void createHints() {
        for (int i = 0; i < hintCount; i++) {
            BubbleHint hint = createHint(keyboardView);
            freeHints.add(hint);
            allHints.add(hint);
            placerView.addView(hint.getView(), ViewLayoutUtils.newLayoutParam(placerView, 0, 0));
        }
    }

    /**
     * show key preview
     *
     * @param key key
     * @param label     label
     * @param showNow boolean showNow
     * @param forcedUpdate boolean forcedUpdate
     * @param annotationOnly boolean annotationOnly
     * @param hintText    hint text
     * @return result of showing the bubble
     */
    public boolean showKeyPreview(Key key, CharSequence label, boolean showNow, boolean forcedUpdate,
            boolean annotationOnly, String hintText) {
        BubbleHint hint;
        Trace.beginSection("getKeyPreviewView");
        hint = acquireKeyPreviewHint(key);
        Trace.endSection();
        if (hint == null) {
            return false;
        }
        // A hint that already belongs to this key keeps showing: a non-forced call only cancels
        // its pending hide. A forced call, or a hint that comes from another key, is reset first.
        Key ownerKey = hint.getCurrentKey();
        if (ownerKey != null && ownerKey == key) {
            if (!forcedUpdate) {
                hint.cancelHide();
            } else {
                hint.reset();
            }
        } else {
            hint.reset();
        }

        // From here on, the state, move, finish and dismiss calls find this hint by key.
        showingHints.put(key, hint);

        // Hints are created in the constructor, before setCommitListener can be called, so
        // createHint stores a null listener. Setting the listener here gives each shown hint the
        // current one.
        hint.setCommitListener(commitListener);
        boolean result = hint.showBubble(key, label, showNow, forcedUpdate, annotationOnly);
        hint.setHintText(hintText);
        return result;
    }

    /**
     * Returns true only when a showing hint exists for the key; the master choreographer stops at
     * the first choreographer that returns true.
     */
    public boolean setKeyPreviewState(Key touchedKey, int delay) {
        BubbleHint hint = getShowingHint(touchedKey);
        if (hint != null && hint.isShowing()) {
            hint.setSelectIndex(delay);
            return true;
        }
        return false;
    }

    /**
     * Passes the touch y to the key's showing hint; returns false when no showing hint exists, so
     * the caller can try the next choreographer.
     */
    public boolean moveSelectedKeyPreview(Key touchedKey, int pointerId, int touchY, int eventTime) {
        BubbleHint hint = getShowingHint(touchedKey);
        if (hint != null && hint.isShowing()) {
            Logger.info("KeyPreviewChoreographer", "setSelectedViewInMoving bubbleHint:" + hint);
            hint.onTouchMove(pointerId, touchY, eventTime);
            return true;
        }
        Logger.info("KeyPreviewChoreographer", "setSelectedViewInMoving is not shown");
        return false;
    }

    protected BubbleHint createHint(View view) {
        BubbleHint hint = new BubbleHint(view, false);
        hint.setCommitListener(commitListener);
        return hint;
    }

    public void setCommitListener(OnCommitBalloonHintListener listener) {
        commitListener = listener;
    }

    private BubbleHint getShowingHint(Key key) {
        Logger.debug("KeyPreviewChoreographer", "enter getShowingPreviewPopup");
        BubbleHint bubbleHint = showingHints.get(key);
        if (bubbleHint != null) {
            Logger.info("KeyPreviewChoreographer", "getShowingPreviewPopup from ShowingKeyPreviewPopups");
            return bubbleHint;
        }
        return null;
    }

    /**
     * Prefers a free hint whose last key is the one being pressed, so pressing that key again gets
     * back the hint it may still be hiding. Otherwise takes the head of the queue, or null if the
     * queue is empty.
     */
    private BubbleHint pollFreeHint(Key currentKey) {
        for (BubbleHint candidate : freeHints) {
            Key ownerKey = candidate.getCurrentKey();
            if (ownerKey != null && ownerKey == currentKey) {
                // The method returns right after removing, so the iterator never steps past the
                // change.
                freeHints.remove(candidate);
                return candidate;
            }
        }

        return freeHints.poll();
    }

    /**
     * Fallback when no hint is free. For example, if the pool of 4 hints is busy with keys A, B, C
     * and D, pressing E takes A's hint. A's hint is removed from the map and hidden with zero
     * delay, and showKeyPreview then resets it for E.
     */
    private BubbleHint takeFirstShowingHint() {
        Iterator<Key> iterator = showingHints.keySet().iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        Key key1 = iterator.next();
        BubbleHint h = showingHints.remove(key1);
        if (h == null) {
            return null;
        }
        h.scheduleHide(0);
        Logger.info("KeyPreviewChoreographer", "getKeyPreviewView use first popup:" + h);
        return h;
    }

    /**
     * Search order: the hint already showing for this key, then a free hint, then the oldest
     * showing hint. The result is null only when the pool is empty.
     */
    private BubbleHint acquireKeyPreviewHint(Key currentPressedKey) {
        Logger.info("KeyPreviewChoreographer", "enter getKeyPreviewView");
        BubbleHint bubbleHint = getShowingHint(currentPressedKey);
        if (bubbleHint != null) {
            return bubbleHint;
        }

        bubbleHint = pollFreeHint(currentPressedKey);
        if (bubbleHint != null) {
            Logger.info("KeyPreviewChoreographer", "getKeyPreviewView from mFreeKeyPreviewPopups");
            return bubbleHint;
        }

        return takeFirstShowingHint();
    }

    /**
     * finish Key Preview
     *
     * @param oldKey oldKey
     * @param withAnimation whether to hide the preview afterwards
     * @param delay  delay
     *
     * @return if finish success
     */
    public boolean finishKeyPreview(Key oldKey, boolean withAnimation, int delay) {
        // Commits the hint's text, but the hint stays mapped to the key and does not return to the
        // free queue. If withAnimation is false it also stays visible; otherwise it hides after
        // the given delay, or is reset at once when the delay is 0 or less.
        BubbleHint hint = getShowingHint(oldKey);
        if (hint != null) {
            hint.commitHint();
            if (withAnimation) {
                if (delay > 0) {
                    hint.scheduleHide(delay);
                } else {
                    hint.reset();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A delay of 0 or less takes the immediate path. A positive delay moves the hint to the free
     * queue right away while its hide is still pending, so pressing the same key again can take it
     * back through pollFreeHint.
     */
    public boolean scheduleKeyPreviewDismiss(Key key, int delay) {
        if (key == null) {
            return false;
        }
        if (delay <= 0) {
            return dismissKeyPreview(key);
        }

        BubbleHint hint = showingHints.remove(key);
        if (hint == null) {
            Logger.error("KeyPreviewChoreographer", "dismissKeyPreview error bubbleHint is null");
            return false;
        }
        hint.scheduleHide(delay);

        freeHints.add(hint);

        return true;
    }

    /**
     * Resets every hint but leaves showingHints and freeHints unchanged.
     */
    public void dismissAllKeyPreviews() {
        Logger.debug("KeyPreviewChoreographer", "dismissAllKeyPreviewImmediately");
        for (BubbleHint hint : allHints) {
            hint.reset();
        }
    }

    /**
     * Hides the key's hint at once and returns it to the free queue; returns false when the key
     * has no showing hint.
     */
    public boolean dismissKeyPreview(Key key) {
        BubbleHint hint = showingHints.remove(key);
        if (hint != null) {
            freeHints.add(hint);
            hint.hide();
            return true;
        }
        return false;
    }
}
