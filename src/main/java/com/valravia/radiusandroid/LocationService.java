/*
 * Listens for network-provider fixes from creation until destruction and republishes each one as
 * an app-local broadcast carrying the Location as an extra. The LocationManager fetched in
 * onCreate is kept in a field so onDestroy can unregister this same listener; without that,
 * updates would keep arriving after the service stops.
 */
package com.valravia.radiusandroid;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Runs while a showing is in progress: takes location updates and broadcasts each fix under
 * ACTION_LOCATION, which MainActivity turns into a heartbeat.
 */
public class LocationService extends Service implements LocationListener {

    static final String TAG = "LocationService";
    public static final String ACTION_LOCATION = "com.valravia.radiusandroid.LOCATION";
    public static final String EXTRA_LOCATION = "location";
    /**
     * Minimum time between updates, in milliseconds: 30000 ms, so fixes come at most about every
     * 30 seconds.
     */
    private static final long INTERVAL = 30000;

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A minimum distance of 0 lets a fix through even when the device has not moved.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, INTERVAL, 0, this);
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(ACTION_LOCATION);
        intent.putExtra(EXTRA_LOCATION, location);
        // LocalBroadcastManager keeps the broadcast inside this app's process, so only receivers
        // registered with it for ACTION_LOCATION get the fix.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started and stopped.
        return null;
    }
}
