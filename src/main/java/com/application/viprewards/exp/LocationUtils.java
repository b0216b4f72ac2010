/*
 * Turns a latitude and longitude into a city name by reverse geocoding. It also offers an alert
 * that sends the user back to WelcomeActivity and moves the task to the background. getAddressUrl
 * shows that alert when the lookup throws and a context was given.
 */
package com.application.viprewards.exp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.WelcomeActivity;
import com.application.viprewards.util.Utils;
import com.google.code.geocoder.Geocoder;
import com.google.code.geocoder.GeocoderRequestBuilder;
import com.google.code.geocoder.model.GeocodeResponse;
import com.google.code.geocoder.model.GeocoderAddressComponent;
import com.google.code.geocoder.model.GeocoderRequest;
import com.google.code.geocoder.model.GeocoderResult;
import com.google.code.geocoder.model.LatLng;

import java.util.List;

public class LocationUtils {

	public static final String APPTAG = "ERR";
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 5;
	public static final float LOCATION_ZOOM_LEVEL = 6;
	/**
	 * Both values are milliseconds: the 300 ms ceiling is a tenth of the 3000 ms update interval.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 3000;
	public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 300;

	/**
	 * Returns the long name of the first address component typed "locality", scanning results and
	 * then their components in response order. It returns null when no component matches or the
	 * lookup throws, and "-" when the response itself is null. Coordinates enter the request as
	 * decimal strings, so 12.5 becomes "12.5".
	 */
	public static String getAddressUrl(double latitude, double longitude,final Context context) {
		String locationdata = null;
		boolean isCityExits = false;
		try {
			final Geocoder geocoder = new Geocoder();
			final GeocoderRequest geocoderRequest = new GeocoderRequestBuilder()
					.setLocation(
							new LatLng(latitude + "", longitude + "")).getGeocoderRequest();
			final GeocodeResponse geocoderResponse = geocoder.geocode(geocoderRequest);
			if(null != geocoderResponse){
				final List<GeocoderResult> geocoderResults = geocoderResponse.getResults();
				for(final GeocoderResult geocoderResult : geocoderResults){
					List<GeocoderAddressComponent> listGAC = geocoderResult.getAddressComponents();
					if(Utils.isNotEmptyList(listGAC)){
						for(final GeocoderAddressComponent geocoderAddressComponent : listGAC){
							List<String> types = geocoderAddressComponent.getTypes();
							if(types.contains("locality")){
								locationdata = geocoderAddressComponent.getLongName();
								isCityExits = true;
								break;
							}
						}
					}
					// The inner break leaves only the component loop; this flag ends the result
					// loop too, so a later result cannot replace the first city found.
					if(isCityExits)
						break;
				}
			} else{
				Utils.writeExceptionToSD("Geocoder Response null..");
				locationdata = "-";
			}
		}catch (Exception e) {
			Utils.writeExceptionToSD("",e);
			// With a null context the alert is skipped, and the caller gets only the logged error
			// and a null result.
			if(null != context)
				showExitAlert("Reset Your Internet Connection And Try Again",context);
		}
		return locationdata;
	}
	/**
	 * The context must be an Activity, because the OK handler casts it to one to move its task to
	 * the back. Before that, the handler resets the location-alert flag and starts WelcomeActivity
	 * with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing WelcomeActivity.
	 */
	public static void showExitAlert(String message,final Context context){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(message);
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ApplicationContext.getInstance().setLocationAlertCalled(false);
				Intent intent = new Intent(context, WelcomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				((Activity)context).moveTaskToBack(true);
			}
		});
		alertDialog.show();
	}

}
