package com.application.viprewards.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A click listener that ignores repeat clicks on the same view within the given interval, so a
 * double tap on the back icon pops only once.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

	private final long minimumInterval;
	private Map<View, Long> lastClickMap = new WeakHashMap<View, Long>();

	public abstract void onDebouncedClick(View v);

	public DebouncedOnClickListener(long minimumIntervalMsec) {
		this.minimumInterval = minimumIntervalMsec;
	}

	@Override
	public void onClick(View clickedView) {
		Long previousClickTimestamp = lastClickMap.get(clickedView);
		long currentTimestamp = SystemClock.uptimeMillis();
		if (previousClickTimestamp == null || currentTimestamp - previousClickTimestamp.longValue() > minimumInterval) {
			lastClickMap.put(clickedView, currentTimestamp);
			onDebouncedClick(clickedView);
		}
	}
}
