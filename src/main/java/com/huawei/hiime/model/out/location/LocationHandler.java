/*
 * Runs one location attempt at a time on the location thread's looper and reports each result to a
 * single ILocationListener. MSG_REQUEST checks privacy consent, permissions and an enabled
 * provider, then arms a 5-second MSG_TIMEOUT and subscribes to updates. The first update cancels
 * the timeout, unsubscribes, reverse-geocodes and reports success, while the timeout unsubscribes
 * and reports failure. MSG_DESTROY quits the looper, and the destroyed flag turns every later
 * message into a no-op.
 */
package com.huawei.hiime.model.out.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHandler extends Handler implements LocationListener {

    /**
     * 定位请求消息
     */
    public static final int MSG_REQUEST = 1;
    /**
     * 定位超时消息
     */
    public static final int MSG_TIMEOUT = 10;
    /**
     * 销毁handler消息
     */
    public static final int MSG_DESTROY = 2;

    /**
     * 城市信息缓存有效间隔6小时.
     */
    static final long MAX_CACHED_LOCALITY_PERIOD = 6 * 60 * 60 * 1000;
    /**
     * 定位缓存有效间隔5分钟.
     */
    static final long MIN_CACHED_LOCATION_PERIOD = 5 * 60 * 1000;
    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = "LocationHandler";
    /**
     * 定位超时时间5秒.
     */
    private static final long REQUEST_TIMEOUT = 5 * 1000;
    /**
     * 定位提供者.
     */
    private LocationManager locationManager;
    /**
     * 定位回调.
     */
    private ILocationListener listener;

    /**
     * Set only by MSG_DESTROY, and read and written on the looper thread alone.
     */
    private boolean destroyed = false;

    /**
     * Built on the location thread after Looper.prepare, so the no-argument Handler constructor
     * binds it to that thread's looper. All messages and location callbacks therefore run there.
     */
    public LocationHandler(ILocationListener listener) {
        super();
        this.listener = listener;

        locationManager = (LocationManager) ChocolateApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.debug(LOG_TAG, "handleMessage msg : " + msg.what);

        // After MSG_DESTROY has run, the looper is quitting, so any message still delivered is
        // dropped here before dispatch.
        if (destroyed) {
            Logger.info(LOG_TAG, "handleMessage looper is quit already, ignore.");
            return;
        }

        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_REQUEST:
                startLocationUpdates();
                break;
            case MSG_DESTROY:
                if (!destroyed) {
                    destroyed = true;
                    // Quitting the looper lets Looper.loop return in LocationThread.run, which
                    // ends the thread.
                    Looper.myLooper().quit();
                }

                break;

            case MSG_TIMEOUT:
                // Unsubscribing here stops further updates for this attempt before failure is
                // reported.
                removeUpdates();
                notifyListener(false, null);

                break;
            default:
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.info(LOG_TAG, "onLocationChanged.");

        // The timeout is removed first so it cannot report a failure after this success, and
        // removing updates makes the subscription one-shot.
        removeMessages(MSG_TIMEOUT);
        removeUpdates();

        // Geocoding runs synchronously on this thread. A missing address still gives a successful
        // result, only without a locality.
        ImeLocation imeLocation = parseLocation(location, reverseGeocode(location));
        if (imeLocation != null) {
            notifyListener(true, imeLocation);
        } else {
            notifyListener(false, null);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.debug(LOG_TAG, "onStatusChanged provider : " + provider + ", status : " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.debug(LOG_TAG, "onProviderEnabled provider : " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.debug(LOG_TAG, "onProviderDisabled provider : " + provider);
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // A pending MSG_TIMEOUT means an attempt is already running, so the new request is
        // dropped. Its listener, already queued by ImeLocationManager, receives that attempt's
        // result.
        if (hasMessages(MSG_TIMEOUT)) {
            Logger.info(LOG_TAG, "requestLocation request is running.");
            return;
        }

        if (isPermissionDenied()) {
            notifyListener(false, null);
            return;
        }

        if (!isLocationManagerAvailable()) {
            notifyListener(false, null);
            return;
        }

        String provider = getEffectiveProvider();
        if (provider == null) {
            notifyListener(false, null);
            return;
        }

        Logger.info(LOG_TAG, "requestLocation start.");
        // The timeout is armed before subscribing, so it stays pending for the whole attempt and
        // marks the attempt as running for the check above.
        sendEmptyMessageDelayed(MSG_TIMEOUT, REQUEST_TIMEOUT);
        // A 20 ms minimum interval and 0 m minimum distance set no practical limit on updates.
        // Callbacks come on this handler's looper, and only the first is used.
        locationManager.requestLocationUpdates(
                provider, 20L, 0.0F, this, Looper.myLooper());
    }

    private boolean isPermissionDenied() {
        // The checks stop at the first refusal: privacy consent from the app's preferences, then
        // fine location, then coarse location. Any one missing fails the request.
        if (!ProtocolPref.getInstance().isPrivacyProtocolAccepted()) {
            Logger.info(LOG_TAG, "isPermissionDenied ime privacy denied.");
            return true;
        }

        if (ChocolateApp.getInstance().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.info(LOG_TAG, "isPermissionDenied ACCESS_FINE_LOCATION denied.");
            return true;
        }

        if (ChocolateApp.getInstance().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.info(LOG_TAG, "isPermissionDenied ACCESS_COARSE_LOCATION denied.");
            return true;
        }

        return false;
    }

    private String getEffectiveProvider() {
        if (!isLocationManagerAvailable()) {
            return null;
        }

        String provider;
        // The network provider wins over GPS when both are enabled; with neither enabled, the
        // request fails at once.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
            Logger.debug(LOG_TAG, "getEffectiveProvider: NETWORK_PROVIDER.");
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
            Logger.debug(LOG_TAG, "getEffectiveProvider: GPS_PROVIDER.");
        } else {
            provider = null;
            Logger.warn(LOG_TAG, "getEffectiveProvider: NULL.");
        }

        return provider;
    }

    private boolean isLocationManagerAvailable() {
        // The service is fetched again if the constructor got null, so a later call can still
        // succeed.
        if (locationManager == null) {
            locationManager = (LocationManager)
                    ChocolateApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        }

        if (locationManager == null) {
            Logger.warn(LOG_TAG, "isLocationManagerAvailable false.");
            return false;
        }

        return true;
    }

    private Address reverseGeocode(Location location) {
        if (location == null) {
            Logger.warn(LOG_TAG, "getFromLocation location is null.");
            return null;
        }

        try {
            long time = System.currentTimeMillis();
            // Addresses are requested in Simplified Chinese with at most one result, and only the
            // first is used. An I/O failure is logged and treated as no address.
            List<Address> addresses = new Geocoder(ChocolateApp.getInstance()
                    , Locale.SIMPLIFIED_CHINESE).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            Logger.debug(LOG_TAG, "getFromLocation cost : " + (System.currentTimeMillis() - time));
            if (EmptyUtil.isEmpty(addresses)) {
                return null;
            }
            return addresses.get(0);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "getFromLocation IOException.");
        }

        return null;
    }

    private ImeLocation parseLocation(Location location, Address address) {
        if (location == null) {
            Logger.warn(LOG_TAG, "parseLocation location is null.");
            return null;
        }

        // The fix time comes from the Location, not the current clock, so the cache age in
        // ImeLocationManager counts from when the fix was taken.
        ImeLocation imeLocation = new ImeLocation(location.getLatitude()
                , location.getLongitude(), location.getTime());

        if (address == null) {
            Logger.info(LOG_TAG, "parseLocation address is null.");
            return imeLocation;
        }

        // An empty locality is not stored; it stays null, so hasValidLocality rejects it.
        if (!TextUtils.isEmpty(address.getLocality())) {
            imeLocation.setLocality(address.getLocality());
        }
        return imeLocation;
    }

    private void notifyListener(boolean bSuccess, ImeLocation location) {
        Logger.info(LOG_TAG, "notifyListener bSuccess : " + bSuccess);
        // With no listener, the result is dropped.
        if (listener == null) {
            return;
        }

        listener.onLocateComplete(bSuccess, location);
    }

    private void removeUpdates() {
        Logger.debug(LOG_TAG, "removeUpdates remove updates.");

        // If the service still cannot be obtained there is nothing to unsubscribe from, so removal
        // is skipped.
        if (isLocationManagerAvailable()) {
            locationManager.removeUpdates(this);
        }
    }
}
