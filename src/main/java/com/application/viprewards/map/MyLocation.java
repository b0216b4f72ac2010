/*
 * Obtains one location fix for an Activity and hands it to a LocationResult callback. getLocation
 * shows a progress dialog, registers a listener on each enabled provider and schedules
 * GetLastLocation for five seconds later. The first live fix cancels that timer, dismisses the
 * dialog and unregisters both listeners; if the timer runs first, it unregisters them and uses the
 * newest last-known fix instead. LocationResult.gotLocation substitutes default coordinates for a
 * null fix, optionally stores them and the city name, and then calls the subclass's
 * gotCoOrdinates.
 */
package com.application.viprewards.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.data.GeoCords;
import com.application.viprewards.exp.LocationUtils;
import com.application.viprewards.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An helper for the location detection.
 *
 */
public class MyLocation {

    private final Activity activity;
    /**
     * When false, gotLocation skips storing the coordinates and resolving the city, and only
     * passes the coordinates to gotCoOrdinates.
     */
    private final boolean updateContext;
    Timer timer1;
    LocationManager lm;
    LocationResult locationResult;
    boolean gps_enabled = false;
    boolean network_enabled = false;
    /**
     * Progress dialog handed to Utils.showProgressDialog on each call. Every delivery path
     * dismisses it if it is still showing.
     */
    ProgressDialog myPd_ring = null;

    public MyLocation(final Activity welcomeActivity) {
        this(welcomeActivity, true);
    }

    public MyLocation(final Activity activity, final boolean updateCtx) {
        this.activity = activity;
        this.updateContext = updateCtx;
    }

    /**
     * Get the location of the user
     *
     * @param context context
     * @param result  result
     * @return result
     */
    public boolean getLocation(final Context context,
                               final LocationResult result) {
        // Returns false when neither provider is enabled; the dialog is then dismissed and the
        // callback is never called. Returns true once at least one listener is registered, and the
        // result arrives later, asynchronously.
        boolean retValue = false;
        myPd_ring = Utils.showProgressDialog(activity, "Please wait", "Loading..",
                true, false, myPd_ring);
        // I use LocationResult callback class to pass location value from MyLocation to user code.
        locationResult = result;
        if (lm == null) {
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // exceptions will be thrown if provider is not permitted.
        try {
            // An exception from isProviderEnabled is ignored and leaves the flag at its previous
            // value, which is false on the first call.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (final Exception ex) {

        }
        try {
            network_enabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (final Exception ex) {

        }
        // don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled) {
            Utils.dismissProgressDialog(activity, myPd_ring);
            retValue = false;
        } else {

            // Zero minimum time and distance ask for the fastest possible updates, since only the
            // first fix is used.
            if (gps_enabled) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        locationListenerGps);
            }

            if (network_enabled) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
                        0, locationListenerNetwork);
            }

            // After 5000 ms without a live fix, GetLastLocation runs on the Timer's own background
            // thread, so on that path the callback, including the Geocoder lookup, runs off the
            // main thread.
            timer1 = new Timer();
            timer1.schedule(new GetLastLocation(updateContext), 5000);

            retValue = true;
        }
        return retValue;
    }


    /**
     * On a fix, cancels the fallback timer, dismisses the dialog, reports the fix, and then
     * unregisters both itself and the network listener.
     */
    LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            timer1.cancel();
            if (myPd_ring != null && myPd_ring.isShowing()) {
                Utils.dismissProgressDialog(activity, myPd_ring);
            }
            locationResult.gotLocation(location, activity, updateContext);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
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
    };

    /**
     * Mirrors locationListenerGps with the roles swapped: it unregisters itself and the GPS
     * listener.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            timer1.cancel();
            if (myPd_ring != null && myPd_ring.isShowing()) {
                Utils.dismissProgressDialog(activity, myPd_ring);
            }
            locationResult.gotLocation(location, activity, updateContext);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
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
    };

    /**
     * Timeout fallback. When both last-known fixes exist, the one with the larger getTime wins:
     * GPS at 1000 against network at 2000 picks network, and equal times also pick network. When
     * only one exists, that one is used. When neither exists, null is passed, which gotLocation
     * turns into default coordinates.
     */
    class GetLastLocation extends TimerTask {

        /**
         * Copy of the flag passed in when getLocation scheduled the task.
         */
        private final boolean updateContext;

        public GetLastLocation(final boolean updateContext) {
            this.updateContext = updateContext;
        }

        @Override
        public void run() {
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc = null;
            Location gps_loc = null;
            if (gps_enabled) {
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (network_enabled) {
                net_loc = lm
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // if there are both values use the latest one
            if (myPd_ring != null && myPd_ring.isShowing()) {
                Utils.dismissProgressDialog(activity, myPd_ring);
            }
            if (gps_loc != null && net_loc != null) {
                if (gps_loc.getTime() > net_loc.getTime()) {
                    locationResult.gotLocation(gps_loc, activity, updateContext);
                } else {
                    locationResult.gotLocation(net_loc, activity, updateContext);
                }
            } else if (gps_loc != null) {
                locationResult.gotLocation(gps_loc, activity, updateContext);
            } else if (net_loc != null) {
                locationResult.gotLocation(net_loc, activity, updateContext);
            } else {
                locationResult.gotLocation(null, activity, updateContext);
            }
        }
    }

    public abstract static class LocationResult {
        /**
         * Subclasses receive the final coordinates here, after any storage and city lookup done in
         * gotLocation.
         */
        protected abstract void gotCoOrdinates(GeoCords cords);

        private void savePreferences(final String key, final String value, final Activity act) {
            final SharedPreferences pmanager = PreferenceManager
                    .getDefaultSharedPreferences(act);
            final SharedPreferences.Editor editor = pmanager.edit();
            editor.putString(key, value);
            editor.commit();
        }


        /**
         * Get the current location from the GPS or use default coordinates if there is no location.
         *
         * @param location      location
         * @param act           the activity from where to perform the work
         * @param updateContext true to update the context values, false Otherwise.
         */
        public void gotLocation(final Location location, final Activity act,
                                final boolean updateContext) {

            // A null location maps to fixed default coordinates, so gotCoOrdinates always receives
            // a filled GeoCords.
            final GeoCords gc = new GeoCords();
            if (location == null) {
                gc.setLatitude(36.747806);
                gc.setLongitude(-119.772523);
            } else {
                gc.setLatitude(location.getLatitude());
                gc.setLongitude(location.getLongitude());
            }
            // Coordinates are stored before the city lookup, which blocks on the Geocoder and
            // possibly a network request on the calling thread. gotCoOrdinates is therefore
            // reached only after both have finished.
            if (updateContext) {
                setCoOrdinates(gc, act);
                setCurrentCity(gc, act);
            }
            gotCoOrdinates(gc);

        }

        /**
         * Writes each coordinate both to ApplicationContext and to default shared preferences,
         * under the same keys that MapUtil uses.
         */
        private void setCoOrdinates(final GeoCords locate, final Activity act) {
            final double latitude = locate.getLatitude();
            final double longitude = locate.getLongitude();
            final ApplicationContext appContext = ApplicationContext
                    .getInstance();
            appContext.setLatitude(String.valueOf(latitude), act);
            savePreferences("lattitude", String.valueOf(latitude), act);
            appContext.setLongtitude(String.valueOf(longitude), act);
            savePreferences("longitude", String.valueOf(longitude), act);
        }

        public void setCurrentCity(final GeoCords locate, final Activity act) {
            // Follows the same three steps as LocationService's version: Geocoder locality first,
            // then LocationUtils.getAddressUrl on an empty result or any exception, then "unknown"
            // for a null or empty name. The difference is that the Activity is passed to
            // getAddressUrl instead of null.
            String locality;
            final ApplicationContext appContext = ApplicationContext
                    .getInstance();
            final double lat = locate.getLatitude();
            final double lng = locate.getLongitude();
            try {
                final Geocoder gcd = new Geocoder(act, Locale.getDefault());

                final List<Address> addresses =
                        gcd.getFromLocation(lat, lng, 1);
                if ((addresses != null) & (addresses.size() > 0)) {
                    final Address address = addresses.get(0);
                    locality = address.getLocality();
                } else {
                    locality = LocationUtils.getAddressUrl(lat, lng, act);
                }

            } catch (final IOException ioe) {
                locality = LocationUtils.getAddressUrl(lat, lng, act);
            } catch (final Exception npe) {
                locality = LocationUtils.getAddressUrl(lat, lng, act);
            }
            if (!Utils.isNotEmptyOrNullString(locality)) {
                locality = "unknown";

            }
            appContext.setCurrentCityName(locality, act);

        }
    }
}
