/*
 * Tracks the device's position as a started Android service and reacts to each accepted fix.
 * onCreate registers one MyLocationListener on both the network and GPS providers, and onDestroy
 * unregisters it. For each fix that isBetterLocation accepts, the listener stores the coordinates
 * in the ApplicationContext singleton and resolves a city name on a separate thread. When the user
 * has an API key and local notifications enabled, it also sends a fixed BeaconDetail through
 * BeaconUtils.makeServerCall. isBetterLocation weighs how recent and how accurate a fix is against
 * previousBestLocation.
 */
package com.application.viprewards.map;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.R;
import com.application.viprewards.beacon.BeaconDetail;
import com.application.viprewards.beacon.BeaconResponseActivity;
import com.application.viprewards.beacon.BeaconUtils;
import com.application.viprewards.data.GeoCords;
import com.application.viprewards.exp.LocationUtils;
import com.application.viprewards.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Service to calculate the location changes for the user.
 *
 */
public class LocationService extends Service {

    public static final String BROADCAST_ACTION = "Hello World";
    /**
     * Two minutes in milliseconds (2 × 60 × 1000 = 120000). isBetterLocation treats a fix more
     * than this far ahead of or behind the previous best as decisively newer or older.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    public LocationManager locationManager;
    public MyLocationListener listener;
    /**
     * Reference fix against which isBetterLocation compares each incoming fix; while it is null,
     * every fix is accepted.
     */
    public Location previousBestLocation = null;

    Intent intent;
    int counter = 0;


    @Override
    public void onCreate() {
        super.onCreate();

        // Both providers feed the same listener, so network and GPS fixes are interleaved and
        // filtered together by isBetterLocation. 4000 is the minimum time between updates in
        // milliseconds and 0 the minimum distance in metres, so lack of movement never suppresses
        // an update. With no Looper argument, callbacks arrive on the registering thread, which
        // here is the main thread.
        locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE
        );
        listener = new MyLocationListener();
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 4000, 0, listener);
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 4000, 0, listener);

    }

    /**
     * Returning null means the service cannot be bound and only runs when started; its listener
     * stays registered until onDestroy.
     */
    @Override
    public IBinder onBind(final Intent arg0) {
        return null;
    }

    /**
     * Listener shared by both providers. Only onLocationChanged does work; the provider enabled,
     * disabled and status callbacks are empty, so those events change nothing.
     */
    public class MyLocationListener
            implements
            LocationListener {

        @Override
        public void onLocationChanged(final Location loc) {
            Log.i("**************************************", "Location changed");
            // A fix rejected by isBetterLocation is dropped entirely: the stored coordinates, the
            // city and the server call are all left untouched for it.
            if (isBetterLocation(loc, previousBestLocation)) {
                final GeoCords cordinates = new GeoCords();
                // A null fix falls back to fixed default coordinates, so the GeoCords is never
                // left unset.
                if (loc == null) {
                    cordinates.setLatitude(36.747806);
                    cordinates.setLongitude(-119.772523);

                } else {

                    cordinates.setLatitude(loc.getLatitude());
                    cordinates.setLongitude(loc.getLongitude());

                }
                Log.i("Jordan", "" + cordinates.getLatitude());
                Log.i("Jordan", "" + cordinates.getLongitude());
                // Coordinates are stored before the city lookup, so they are already set even if
                // the lookup is slow. setCurrentCity makes synchronous Geocoder and network calls,
                // so it runs on a background thread.
                setCoOrdinates(cordinates, LocationService.this);
                performOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentCity(cordinates, LocationService.this);
                    }
                });

                // The server call needs both a non-empty API key and a local notification setting
                // of "true" or "1", ignoring case. With a key but any other setting nothing
                // happens. Without a key, only a line is written through Utils.writeExceptionToSD.
                final ApplicationContext applicationContext
                        = ApplicationContext.getInstance();
                if (Utils.isNotEmptyString(applicationContext.getApiKey())) {
                    if ("true".equalsIgnoreCase(
                            applicationContext.getLocalNotification()) || "1"
                            .equalsIgnoreCase(
                            applicationContext.getLocalNotification())) {
                        BeaconUtils.makeServerCall(
                                getLocationBeacon(),
                                LocationService.this);
                    }

                } else {
                    Utils.writeExceptionToSD("######### Not Calling Service.. not logged in.. location received");
                }
            }

        }

        @Override
        public void onProviderDisabled(final String provider) {
        }

        @Override
        public void onProviderEnabled(final String provider) {
        }

        @Override
        public void onStatusChanged(final String provider, final int status,
                                    final Bundle extras) {
        }

        /**
         * Builds a BeaconDetail from constant coordinates and identifiers, independent of the fix
         * that triggered it, so every server call from this service sends the same payload.
         */
        private BeaconDetail getLocationBeacon() {
            final BeaconDetail beacon = new BeaconDetail();
            beacon.setFloor("1");
            beacon.setLatitude(34.412121);
            beacon.setLongitude(-118.503466);
            beacon.setMajor("9999");
            beacon.setMinor("99");
            beacon.setUuid("99999999-9999-9999-9999-999999999999");
            beacon.setDistance("10");
            return beacon;
        }

        /**
         * Stores each coordinate as a string in the ApplicationContext singleton. Unlike
         * MyLocation's version, this one writes nothing to shared preferences.
         */
        private void setCoOrdinates(final GeoCords locate,
                                    final Context activity) {

            final double latitude = locate.getLatitude();
            final double longitude = locate.getLongitude();
            final ApplicationContext appContext = ApplicationContext
                    .getInstance();
            appContext.setLatitude(String.valueOf(latitude), activity);
            appContext.setLongtitude(String.valueOf(longitude), activity);

        }

        /**
         * Get the current city for the coordinates.
         */
        public void setCurrentCity(final GeoCords locate,
                                   final Context activity) {
            // Resolves a city name in three steps. First it takes the locality of the first
            // Geocoder result. On an empty list or any exception it uses
            // LocationUtils.getAddressUrl with a null context. If the result is still null or
            // empty, it stores "unknown". Geocoder.getFromLocation blocks, and in this class the
            // method is called only from the thread started in onLocationChanged.
            String locality;
            final ApplicationContext appContext = ApplicationContext
                    .getInstance();
            final double lat = locate.getLatitude();
            final double lng = locate.getLongitude();
            try {
                final Geocoder gcd = new Geocoder(activity, Locale.getDefault());

                final List<Address> addresses =
                        gcd.getFromLocation(lat, lng, 1);
                if ((addresses != null) & (addresses.size() > 0)) {
                    final Address address = addresses.get(0);
                    locality = address.getLocality();
                } else {
                    locality = LocationUtils.getAddressUrl(lat, lng, null);
                }

            } catch (final IOException ioe) {
                locality = LocationUtils.getAddressUrl(lat, lng, null);
            } catch (final Exception npe) {
                locality = LocationUtils.getAddressUrl(lat, lng, null);
            }
            if (!Utils.isNotEmptyOrNullString(locality)) {
                locality = "unknown";

            }
            appContext.setCurrentCityName(locality, activity);
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(final Location location,
                                       final Location currentBestLocation) {
        // With no previous fix, the result is true. Otherwise recency decides first: a delta above
        // +120000 ms accepts and one below -120000 ms rejects. Inside that window accuracy
        // decides, where getAccuracy is a radius, so smaller is better. Example: a new fix at 50
        // m, 40 s newer than an old one at 30 m, gives a delta of 20. That is less accurate but
        // not beyond 200, so it is accepted only if both fixes share a provider. A 20 m fix
        // against a 30 m one is accepted even if it is slightly older.
        boolean retValue = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            retValue = true;
        } else {

            // Check whether the new location fix is newer or older
            final long timeDelta = location.getTime() - currentBestLocation.getTime();
            final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            final boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved.
            if (isSignificantlyNewer) {
                retValue = true;

                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                retValue = false;
            } else {

                // Check whether the new location fix is more or less accurate
                final int accuracyDelta = (int) (location.getAccuracy() -
                        currentBestLocation.getAccuracy());
                // The float difference is truncated to int, so a gap under one metre (30.6 against
                // 30.0 gives 0) counts as neither more nor less accurate, and recency alone then
                // decides.
                final boolean isLessAccurate = accuracyDelta > 0;
                final boolean isMoreAccurate = accuracyDelta < 0;
                final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                final boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    retValue = true;
                } else if (isNewer && !isLessAccurate) {
                    retValue = true;
                } else {
                    retValue = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
                }
            }
        }
        return retValue;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(final String provider1,
                                   final String provider2) {
        // Two null providers count as the same; a single null does not.
        boolean retValue;
        if (provider1 == null) {
            retValue = provider2 == null;
        } else {
            retValue = provider1.equals(provider2);
        }
        return retValue;
    }

    /**
     * Notify the user when the message is received and then open the
     * {@link BeaconResponseActivity}
     *
     * @param message the message to display to the user
     */
    private void notifyUser(final String message) {
        // Opens BeaconResponseActivity with the text under the "message" extra.
        // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0, so a tap
        // delivers the newest message. The fixed id 10 makes each call replace the previous
        // notification rather than stack a new one.
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent intent = new Intent(LocationService.this,
                BeaconResponseActivity.class);
        intent.putExtra("message", message);
        final PendingIntent contentIntent = PendingIntent.getActivity(
                LocationService.this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        final Notification.Builder builder = new Notification.Builder(
                LocationService.this);
        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.login_logo)
                .setWhen(System.currentTimeMillis()).setContentTitle("Message from beacon")
                .setContentText("Look inside").setAutoCancel(true);
        final Notification notification = builder.build();
        // Assigning flags replaces whatever the builder set, which is why auto-cancel is listed
        // again here. FLAG_INSISTENT keeps the alert sound repeating until the notification is
        // cancelled or the notification shade is opened.
        notification.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT
                | Notification.FLAG_SHOW_LIGHTS);
        notificationManager.notify(10, notification);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("STOP_SERVICE", "DONE");
        // Unregisters the single listener from both providers at once; without this, the
        // LocationManager would keep delivering fixes to the destroyed service.
        locationManager.removeUpdates(listener);
    }


    /**
     * Creates and starts a new, unpooled thread for every call and returns it already running, so
     * each accepted fix costs one thread; the caller in onLocationChanged ignores the returned
     * Thread.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }
}
