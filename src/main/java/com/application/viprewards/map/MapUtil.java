/*
 * Turns a city name into coordinates and stores them. getCoOrdinatesFromCity tries the Android
 * Geocoder first and falls back to getLocationFromCity only on an IOException. That fallback
 * queries the Google geocoding client library, and if it fails too, showExitAlert asks the user to
 * reset the connection. Both paths write latitude and longitude to the ApplicationContext
 * singleton and to default shared preferences.
 */
package com.application.viprewards.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.VipRewardsApplication;
import com.google.code.geocoder.GeocoderRequestBuilder;
import com.google.code.geocoder.model.GeocodeResponse;
import com.google.code.geocoder.model.GeocoderGeometry;
import com.google.code.geocoder.model.GeocoderRequest;
import com.google.code.geocoder.model.GeocoderResult;

import java.io.IOException;
import java.util.List;

public class MapUtil {

    Context context;
    /**
     * Set from ApplicationContext.getInstance() inside whichever path stores values, and null
     * until then, hence the null check in the alert's click handler.
     */
    ApplicationContext applicationContext;

    public MapUtil(Context c) {
        this.context = c;
    }

    /**
     * Uses only the first match. An empty result changes nothing, and exceptions other than
     * IOException are swallowed, which also leaves every stored value untouched. This path does
     * not save the city name to preferences, whereas the fallback does.
     */
    public void getCoOrdinatesFromCity(String cityname) {

        try {
            final Geocoder geoCoder = new Geocoder(VipRewardsApplication.getAppContext());
            final List<Address> list = geoCoder.getFromLocationName(cityname, 1);
            if (!list.isEmpty()) {
                final Address address = list.get(0);
                address.getLatitude();
                address.getLongitude();
                applicationContext = ApplicationContext
                        .getInstance();
                applicationContext.setLatitude(String.valueOf(address.getLatitude()),
                        context);
                savePreferences("lattitude", String.valueOf(address.getLatitude()));
                applicationContext.setLongtitude(String.valueOf(address.getLongitude()),
                        context);
                savePreferences("longitude", String.valueOf(address.getLongitude()));
                applicationContext.setCurrentCityName(cityname, context);
            }

        } catch (final IOException ioe) {
            getLocationFromCity(cityname);

        } catch (Exception npe) {

        }
    }

    private void getLocationFromCity(String cityname) {
        try {
            final com.google.code.geocoder.Geocoder geocoder =
                    new com.google.code.geocoder.Geocoder();
            final GeocoderRequest geocoderRequest = new GeocoderRequestBuilder()
                    .setAddress(cityname).getGeocoderRequest();
            final GeocodeResponse geocoderResponse =
                    geocoder.geocode(geocoderRequest);
            List<GeocoderResult> results = geocoderResponse.getResults();
            // Each result overwrites the same keys, so with several matches the last result's
            // coordinates win. An empty result list stores nothing and shows no alert.
            for (final GeocoderResult result : results) {
                final GeocoderGeometry geometry = result
                        .getGeometry();
                final String lat = geometry.getLocation()
                        .getLat().toString();
                final String lng = geometry.getLocation()
                        .getLng().toString();
                applicationContext = ApplicationContext
                        .getInstance();
                applicationContext.setLatitude(lat,
                        context);
                savePreferences("lattitude", lat);
                applicationContext.setLongtitude(lng,
                        context);
                savePreferences("longitude", lng);
                applicationContext.setCurrentCityName(cityname, context);
                savePreferences("currentCity", cityname);
            }
        } catch (Exception e) {
            // Any failure in the fallback ends here, including a null response, which fails at the
            // getResults call.
            showExitAlert("Reset Your Internet Connection To Proceed");
        }

    }

    public void showExitAlert(String title) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                context);
        alertDialog.setTitle(title);
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // Clicking Ok clears the location-alert flag and then casts context to
                        // Activity to move the task to the back, so the constructor's context must
                        // be an Activity for this handler to complete.
                        if (applicationContext == null) {
                            applicationContext = ApplicationContext.getInstance();
                        }
                        applicationContext.setLocationAlertCalled(false);
                        ((Activity) context).moveTaskToBack(true);
                    }
                });
        alertDialog.show();

    }

    /**
     * commit writes synchronously before returning. The "lattitude" and "longitude" keys match the
     * ones MyLocation writes.
     */
    private void savePreferences(final String key, final String value) {
        final SharedPreferences pmanager = PreferenceManager
                .getDefaultSharedPreferences(VipRewardsApplication
                        .getAppContext());
        final SharedPreferences.Editor editor = pmanager.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
