/*
 * Counts resumed activities through the lifecycle callbacks, so code without an activity can ask
 * isForeground; get(Application) must run before the no-argument get() returns anything but null.
 */
package com.application.viprewards.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether one of the app's activities is resumed, for code that runs outside them (services,
 * receivers). Registered once by the Application.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	private static Foreground instance;
	private int resumed = 0;

	public static Foreground get(Application application) {
		// Creates and registers only on the first call, so later calls, whatever application they
		// pass, add no second counter.
		if (instance == null) {
			instance = new Foreground();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public static Foreground get() {
		return instance;
	}

	public boolean isForeground() {
		return resumed > 0;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		resumed++;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// A pause without a counted resume cannot push the count below zero.
		if (resumed > 0) {
			resumed--;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
