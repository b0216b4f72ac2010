/*
 * Shows three toggles for location, beacon and push, each starting from its flag in
 * ApplicationContext. Every click goes to setChecked with code 1, 2 or 3, which flips the matching
 * flag and its toggle and then calls Utils.loadPreferenceFromContext. For location only,
 * LocationService is then started or stopped to match the new flag.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.application.viprewards.map.LocationService;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.Utils;

public class SettingsActivity extends Fragment {

	private ToggleButton beactb;
	private ToggleButton loctb;
	private ToggleButton pushtb;
	ApplicationContext applicationContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private View view;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		view = inflater.inflate(R.layout.settings, container, false);
		if(Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		applicationContext = ApplicationContext.getInstance();

		loctb = (ToggleButton) view.findViewById(R.id.loctb);
		// Each toggle is seeded from its flag, so the screen shows the stored state when it opens.
		loctb.setChecked(applicationContext.isLocation());

		loctb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChecked(loctb, 1);

			}
		});

		beactb = (ToggleButton) view.findViewById(R.id.beactb);

		beactb.setChecked(applicationContext.isBeacon());

		beactb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChecked(beactb, 2);

			}
		});

		pushtb = (ToggleButton) view.findViewById(R.id.pushtb);

		pushtb.setChecked(applicationContext.isPush());

		pushtb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChecked(pushtb, 3);

			}
		});
		Utils.clear( VipRewardsApplication.getBackIV());
		return view;
	}

	/**
	 * Works from the flag, not the button: the toggle is set to the negated flag and then the flag
	 * is flipped. Example: the location flag is false and the click has already checked the
	 * button; loctb is set to true (the negation of false) and the flag becomes true, so the two
	 * stay matched.
	 */
	private void setChecked(ToggleButton tb, int i) {

		if (i == 1) {

			loctb.setChecked(applicationContext.isLocation() ? false : true);
			applicationContext
					.setLocation(applicationContext.isLocation() ? false : true);
		}

		if (i == 2) {
			beactb.setChecked(applicationContext.isBeacon() ? false : true);
			applicationContext
					.setBeacon(applicationContext.isBeacon() ? false : true);
		}

		if (i == 3) {
			pushtb.setChecked(applicationContext.isPush() ? false : true);
			applicationContext
					.setPush(applicationContext.isPush() ? false : true);
		}

		// Called after each flip and before the service decision below.
		Utils.loadPreferenceFromContext(getActivity());

		// Only code 1 touches the service; the checks read the flag after it has been flipped.
		if (i == 1 && applicationContext.isLocation()) {
			getActivity().startService(
					new Intent(getActivity(), LocationService.class));
		}

		if (i == 1 && !applicationContext.isLocation()) {
			getActivity().stopService(
					new Intent(getActivity(), LocationService.class));
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

}
