package com.huawei.hiime.model.handwrite;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.model.storage.prefs.Settings;

/**
 * 手写输入的调度：手写View写完一笔后稍等片刻，没有新的笔画就把已写的笔画交给输入法识别
 */
public final class HandWriteManager {
    /** 叠写（手写模式 1）时等待下一笔的时间，毫秒 */
    private static final long OVERLAP_WAIT_TIME = 400;
    /** 其他手写模式等待下一笔的时间，毫秒 */
    private static final long NORMAL_WAIT_TIME = 800;

    private static final HandWriteManager INSTANCE = new HandWriteManager();

    /**
     * Uses the main looper, so recognition runs on the same thread as the touch events.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable recognizeTask = new Runnable() {
        @Override
        public void run() {
            recognize();
        }
    };

    private LatinIME latinIme;
    private HandWriteView writeView;
    private boolean started;

    private HandWriteManager() {
    }

    public static HandWriteManager getInstance() {
        return INSTANCE;
    }

    public void initialize(LatinIME service) {
        latinIme = service;
    }

    /**
     * 接上（或以 null 断开）手写View
     */
    public void setWriteView(HandWriteView view) {
        writeView = view;
        if (view == null) {
            // Detaching stops accepting strokes and cancels a pending recognition.
            started = false;
            handler.removeCallbacks(recognizeTask);
        }
    }

    /**
     * 开始接收笔画，之前留下的笔画不再识别
     */
    public void start() {
        handler.removeCallbacks(recognizeTask);
        // Points are cleared before started is set, so points left over from before never reach
        // recognition.
        StrokeMgr.getInstance().clear();
        started = true;
    }

    /**
     * 清掉已写的笔画，不识别
     */
    public void clearStrokes() {
        handler.removeCallbacks(recognizeTask);
        StrokeMgr.getInstance().clear();
        if (writeView != null) {
            writeView.clear();
        }
    }

    /**
     * 开始写新的一笔，等待中的识别推迟到这一笔写完
     */
    void onStrokeStart() {
        handler.removeCallbacks(recognizeTask);
    }

    /**
     * 写完一笔，等待一会儿再识别
     */
    void onStrokeEnd() {
        // Strokes written before start(), or after detaching, are never scheduled for recognition.
        if (!started) {
            return;
        }
        // At most one pending task. Each stroke end restarts the wait, so in normal mode strokes
        // 300 ms apart are recognized 800 ms after the last one.
        handler.removeCallbacks(recognizeTask);
        // The mode is read on each stroke, so a settings change applies from the next stroke.
        long wait = Settings.getInstance().getHandwritingMode() == 1 ? OVERLAP_WAIT_TIME : NORMAL_WAIT_TIME;
        handler.postDelayed(recognizeTask, wait);
    }

    private void recognize() {
        // Nothing is recognized when no points were stored.
        if (latinIme == null || StrokeMgr.getInstance().getPointCount() == 0) {
            return;
        }
        // Points are cleared only after startRecog returns.
        latinIme.startRecog();
        // 识别过的笔画清掉，开始写下一个字
        StrokeMgr.getInstance().clear();
        if (writeView != null) {
            writeView.clear();
        }
    }
}
