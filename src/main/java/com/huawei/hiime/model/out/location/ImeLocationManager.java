/*
 * Process-wide entry point for one-shot location requests. A caller queues an ILocationListener
 * with requestLocation, which posts a request to the handler of a LocationThread. The
 * LocationHandler reports back through onLocateComplete, which caches a successful fix, passes the
 * result to every queued listener and then clears the queue. startLocationThread must run before
 * requestLocation or destroy, because both read locationThread. Cached results are served by age:
 * a fix for up to 5 minutes, and its locality for up to 6 hours.
 */
package com.huawei.hiime.model.out.location;

import android.os.Handler;
import android.text.TextUtils;

import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImeLocationManager implements ILocationListener {

    private static final String LOG_TAG = "ImeLocationManager";

    private static volatile ImeLocationManager instance = null;

    private ImeLocation lastLocation;

    private LocationThread locationThread;

    /**
     * Listeners waiting for the next result, guarded by lock; several requests made while one is
     * running share that single result.
     */
    private List<ILocationListener> listeners = new ArrayList<>();

    private static final Object lock = new Object();

    private ImeLocationManager() {
    }

    public static ImeLocationManager getInstance() {
        if (instance == null) {
            synchronized (ImeLocationManager.class) {
                if (instance == null) {
                    instance = new ImeLocationManager();
                }
            }
        }

        return instance;
    }

    public void startLocationThread() {
        locationThread = new LocationThread(this);
        locationThread.start();
    }

    public void requestLocation(ILocationListener listener) {
        Logger.debug(LOG_TAG, "requestLocation start.");
        if (listener == null) {
            return;
        }

        synchronized (lock) {
            listeners.add(listener);
        }

        // getHandler blocks until the thread has built its handler. It returns null only if that
        // wait was interrupted, and then every queued listener, not just this one, is told of
        // failure.
        Handler handler = locationThread.getHandler();
        if (handler == null) {
            Logger.warn(LOG_TAG, "requestLocation handler is null.");
            notifyListeners(false, null);
            return;
        }

        Logger.info(LOG_TAG, "requestLocation send request msg.");
        handler.sendMessage(handler.obtainMessage(LocationHandler.MSG_REQUEST));
    }

    public ImeLocation getCachedLocation() {
        if (!isWithin(LocationHandler.MIN_CACHED_LOCATION_PERIOD)) {
            return null;
        }

        return lastLocation;
    }

    public String getCachedLocality() {
        if (!hasValidLocality()) {
            return null;
        }

        return lastLocation.getLocality();
    }

    @Override
    public void onLocateComplete(boolean bSuccess, ImeLocation location) {
        Logger.info(LOG_TAG, "onLocateComplete bSuccess : " + bSuccess);

        if (bSuccess) {
            // A failed attempt leaves the previous fix cached.
            lastLocation = location;
        }
        notifyListeners(bSuccess, location);
    }

    public void destroy() {
        // MSG_DESTROY makes the handler quit its looper, which ends the thread, so later requests
        // need a new startLocationThread.
        Handler handler = locationThread.getHandler();
        if (handler == null) {
            Logger.warn(LOG_TAG, "destroy handler is null.");
            return;
        }

        handler.sendMessage(handler.obtainMessage(LocationHandler.MSG_DESTROY));
    }

    private void notifyListeners(boolean bSuccess, ImeLocation location) {
        List<ILocationListener> pending;
        synchronized (lock) {
            if (EmptyUtil.isEmpty(listeners)) {
                Logger.info(LOG_TAG, "notifyListeners listeners is empty.");
                return;
            }

            pending = new ArrayList<>(listeners);
            listeners.clear();
        }

        // Listeners are called on a copy taken under the lock, so a listener that calls
        // requestLocation is queued for the next completion.
        for (ILocationListener listener : pending) {
            listener.onLocateComplete(bSuccess, location);
        }
    }

    private boolean isWithin(long period) {
        if (lastLocation == null) {
            return false;
        }

        // The absolute difference lets a fix stamped slightly in the future count too. A fix 10
        // minutes old fails the 5-minute check but passes the 6-hour one, so only its locality is
        // still served.
        return period >= Math.abs(System.currentTimeMillis() - lastLocation.getTime());
    }

    private boolean hasValidLocality() {
        if (!isWithin(LocationHandler.MAX_CACHED_LOCALITY_PERIOD)) {
            return false;
        }

        return !TextUtils.isEmpty(lastLocation.getLocality());
    }
}
