/*
 * Dedicated looper thread for location work. run creates a LocationHandler for the given listener,
 * releases a one-count latch and loops until MSG_DESTROY quits the looper.
 */
package com.huawei.hiime.model.out.location;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hiime.util.Logger;

import java.util.concurrent.CountDownLatch;

public class LocationThread extends Thread {

    private final CountDownLatch handlerReady;

    private Handler handler;

    private ILocationListener listener;

    public LocationThread(ILocationListener listener) {
        this.listener = listener;

        handlerReady = new CountDownLatch(1);
    }

    public Handler getHandler() {
        try {
            // Blocks until run has built the handler, and the latch also makes the handler field
            // visible to the calling thread. If the wait is interrupted, the field may still be
            // null.
            handlerReady.await();
        } catch (InterruptedException e) {
            Logger.error("LocationThread", "getHandler InterruptedException.");
        }

        return handler;
    }

    @Override
    public void run() {
        Logger.debug("LocationThread", "location thread start.");

        Looper.prepare();

        handler = new LocationHandler(listener);
        handlerReady.countDown();

        Looper.loop();

        Logger.debug("LocationThread", "location thread end.");
    }
}
