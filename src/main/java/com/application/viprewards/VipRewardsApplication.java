/*
 * Does the one-time, process-wide setup when the app process starts: it stores the application
 * context, registers Parse through ParseUtil, configures the global ImageLoader, starts
 * Foreground, registers a connectivity receiver and creates the BlulocApi, then schedules a
 * repeating message-check alarm. The class also holds static state that screens share: a
 * visibility flag that activities set from onResume and onPause, and a back-arrow ImageView that
 * one screen stores and fragments such as BeaconMain later fetch and rewire. Every static getter
 * returns null until the matching setter or onCreate has run.
 */
package com.application.viprewards;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.application.viprewards.message.MessageCheckerAlarmReceiver;
import com.application.viprewards.util.ConnectionChangeReceiver;
import com.application.viprewards.util.Foreground;
import com.application.viprewards.util.ParseUtil;
import com.almefen.bluloc.sdk.BlulocApi;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class VipRewardsApplication extends Application {

	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String SPHERE_NAME = "YOUR_SPHERE_NAME";
	/**
	 * Reflects only the latest activityResumed or activityPaused call, so it is accurate only if
	 * each activity calls both from its own lifecycle methods.
	 */
	private static boolean activityVisible;
	/**
	 * BeaconMain calls methods on the returned view without a null check, so setBackIV must run
	 * before such a fragment builds its view.
	 */
	private static ImageView backIV;
	private static Context context;
	private static BlulocApi blulocApi = null;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public static void setBackIV(final ImageView backIV) {
		VipRewardsApplication.backIV = backIV;
	}

	public static ImageView getBackIV() {
		return VipRewardsApplication.backIV;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Stored first so that getAppContext returns a non-null context to any code that runs
		// after this point.
		VipRewardsApplication.context = this.getApplicationContext();
		ParseUtil.registerParse(this);
		// Images are cached on disk and in memory, scaled to the exact view size, and fade in over
		// 300 ms.
		final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(300))
				.build();
		// The disk cache is 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB); WeakMemoryCache lets
		// the garbage collector reclaim cached bitmaps under memory pressure.
		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024
						* 1024).build();
		// ImageLoader must be initialised before any screen asks it to display an image.
		ImageLoader.getInstance().init(config);
		Foreground.get(this);
		// From Android 7 a receiver in the manifest no longer gets CONNECTIVITY_CHANGE.
		registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		VipRewardsApplication.blulocApi = new BlulocApi(this, BaseActivity.class);
		scheduleAlarm();
	}

	public static BlulocApi getBlulocApi() {
		return blulocApi;
	}

	public static Context getAppContext() {
		return VipRewardsApplication.context;
	}

	/**
	 * PendingIntent.FLAG_UPDATE_CURRENT with a fixed request code yields the same PendingIntent on
	 * each call, and AlarmManager replaces an alarm with a matching PendingIntent. Calling this
	 * again therefore reschedules the alarm and does not add a second one.
	 */
	public void scheduleAlarm() {
		// Construct an intent that will execute the AlarmReceiver
		final Intent intent = new Intent(getApplicationContext(), MessageCheckerAlarmReceiver.class);
		// Create a PendingIntent to be triggered when the alarm goes off
		final PendingIntent pIntent = PendingIntent.getBroadcast(this,
				MessageCheckerAlarmReceiver.REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Setup periodic alarm every minute from this point onwards
		final long firstMillis = System.currentTimeMillis();
		final AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The interval is 1000 * 60 * 1 = 60,000 ms. Inexact repeating lets the system batch the
		// deliveries. RTC_WAKEUP wakes the device, and a first trigger at the current time fires
		// about at once.
		alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, (1000 * 60 * 1), pIntent);
	}

}
