/*
 * Shows a Google map in a fragment added at runtime, then drops a marker and centres the camera on
 * the intent's coordinates once the map is ready. On resume and pause it reports itself to the
 * app-wide foreground and activity trackers.
 */
package com.application.viprewards.map;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.util.ExceptionHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map centred on one place (the "latitude" and "longitude" extras) with a marker on it.
 */
public class MyMapActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so a crash on any thread after this point
		// goes to the crash screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// A missing extra defaults to 0, so without both extras the map centres at latitude 0,
		// longitude 0.
		final LatLng place = new LatLng(getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longitude", 0));
		SupportMapFragment mapFragment = new SupportMapFragment();
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commit();
		// The map arrives asynchronously, so the marker and camera move wait for this callback;
		// place is final so the callback can read it.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				map.addMarker(new MarkerOptions().position(place));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume so the shared context points at whichever activity is in
		// front.
		ApplicationContext.getInstance().setForegroundActivity(this);
		VipRewardsApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VipRewardsApplication.activityPaused();
	}
}
