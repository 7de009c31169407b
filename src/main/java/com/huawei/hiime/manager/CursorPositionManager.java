package com.huawei.hiime.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for managing cursor position.
 */
public final class CursorPositionManager {

    /**
     * listener for cursor position
     */
    public interface CursorPositionListener {
        /*
         * callback for cursor position changing
         * @param cursorPosition new cursor position
         */
        void onCursorPositionChanged(int cursorPosition);
    }

    private static CursorPositionManager instance = new CursorPositionManager();

    private int cursorPosition = -1;

    private List<CursorPositionListener> listeners = new ArrayList<>();

    private CursorPositionManager() {
    }

    /**
     * get singleton instance of instance of CursorPositionManager
     *
     * @return the instance of CursorPositionManager
     */
    public static CursorPositionManager getInstance() {
        return instance;
    }

    /**
     * get cursor position
     *
     * @return the position of cursor, -1 means unknown position
     */
    public int getCursorPosition() {
        return cursorPosition;
    }

    /**
     * set cursor position
     *
     * @param cursorPosition the new position of cursor
     */
    public void setCursorPosition(int cursorPosition) {
        //忽略无效的位置：负数
        if (cursorPosition < 0) {
            return;
        }

        this.cursorPosition = cursorPosition;
        notifyListeners();
    }

    /**
     * reset cursor position as unknown position
     */
    public void resetCursorPosition() {
        this.cursorPosition = -1;
        notifyListeners();
    }

    /**
     * Listeners are notified synchronously in add order on the caller's thread; there is no
     * removal, so added listeners live as long as the singleton.
     */
    private void notifyListeners() {
        for (CursorPositionListener listener : listeners) {
            listener.onCursorPositionChanged(cursorPosition);
        }
    }

    /**
     * add listener for the cursor position
     *
     * @param listener the listener for the cursor position
     */
    public void addListener(CursorPositionListener listener) {
        listeners.add(listener);
    }
}
