/*
 * A background service that gets one location fix per start and hands it to
 * OutdoorPositioningManager by local broadcast. Each start takes a timed partial wake lock,
 * registers for updates from the best enabled provider and at once broadcasts the best last known
 * location. The first live update is broadcast only while the wake lock is still held. After that
 * update the wake lock and listener are released and the service stops itself.
 */
package com.almefen.bluloc.sdk.services.positioning.outdoor;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

public class UpdateLocation extends Service implements LocationListener {
	private static final String TAG = UpdateLocation.class.getSimpleName();
	private static final long WAKELOCK_TIMEOUT = 60000L;
    private LocationManager mgr;
    /**
     * The provider currently registered with, or null if none; updateLocationListener compares
     * against it to avoid registering again.
     */
    private String usedProvider;
    private PowerManager.WakeLock wakeLock;
 
    public UpdateLocation() {
        // no args
    }
 
    @Override
    public IBinder onBind(Intent intent) {
        return null; // no binding
    }
     
    @Override
    public void onCreate() {
        mgr = (LocationManager) getSystemService(LOCATION_SERVICE);
    }
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The wake lock is taken first, so it is held by the time the listener can deliver an
        // update.
        updateWakeLock();
        updateLocationListener();
        trackLocation(getLastKnownLocation(), true);
        // START_STICKY asks the system to recreate the service if it is killed before it stops
        // itself.
        return START_STICKY;
    }
     
    @Override
    public void onDestroy() {
        release();
    }
 
    @Override
    public void onProviderDisabled(String provider) {
        updateLocationListener();
    }
 
    @Override
    public void onProviderEnabled(String provider) {
        updateLocationListener();
    }
 
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        updateLocationListener();
    }
 
    /**
     * make sure that we are registered to the best provider
     */
    private void updateLocationListener() {
        Criteria crit = new Criteria();
        String newBest = mgr.getBestProvider(crit, true);
        // Registration changes only when the best enabled provider changes, and a null best
        // provider leaves no listener registered; updates are requested with a 1 ms minimum time
        // and 1 m minimum distance.
        if (usedProvider == null) {
            usedProvider = newBest;
            if (usedProvider != null) {
                mgr.requestLocationUpdates(usedProvider, 1L, 1.0f, this);
            }
        }
        else {
            if (!usedProvider.equals(newBest)) {
                mgr.removeUpdates(this);
                usedProvider = newBest;
                if (usedProvider != null) {
                    mgr.requestLocationUpdates(usedProvider, 1L, 1.0f, this);
                }
            }
        }
    }
     
    /**
     * @return the best last known location
     */
    private Location getLastKnownLocation() {
        Location result = null;
        float bestAccuracy = Float.MAX_VALUE;
        List<String> providers = mgr.getAllProviders();
        for (String provider : providers) {
            Location loc = mgr.getLastKnownLocation(provider);
            if (loc != null) {
                // The first non-null location is taken whatever its age; later ones replace it
                // only if more accurate and under 60 s old. Example: a 50 m fix five minutes old
                // is taken first, a 20 m fix 10 s old replaces it, a 20 m fix two minutes old does
                // not.
                if (result == null
                        || ((loc.getAccuracy() < bestAccuracy) && (loc.getTime() + 60000L > System.currentTimeMillis()))) {
                    result = loc;
                    bestAccuracy = result.getAccuracy();
                }
            }
        }
        return result;
    }
 
    private void trackLocation(Location loc, boolean lastKnownLocation) {
        if (loc != null) {
            // The flag only changes the log text.
            Log.i(TAG, "got location"+(lastKnownLocation ? "(lkl):[" : ":[")+loc.getProvider()+']');
            Intent i = new Intent("Location");
            i.putExtra("location", loc);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }
 
    @Override
    public void onLocationChanged(Location location) {
        // An update after the wake lock timed out is dropped, but the service still cleans up and
        // stops.
        if (wakeLock.isHeld()) {
            trackLocation(location, false);
        }
        release();
        stopSelf();
    }
     
    private void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
            Log.i(TAG, "released wakelock");
        }
        // Because onDestroy also calls this, no listener outlives the service.
        mgr.removeUpdates(this);
    }
     
    private void updateWakeLock() {
        if ((wakeLock == null) || (!wakeLock.isHeld())) {
            Log.i(TAG, "acquired wakelock");
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // A fix that takes longer than this is left to the next start of the service
            wakeLock.acquire(WAKELOCK_TIMEOUT);
        }
    }
}
