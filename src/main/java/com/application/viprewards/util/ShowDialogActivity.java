/*
 * Shows the text passed as the "error" extra in a custom dialog. On cancel or back, it resets the
 * location-alert flag in ApplicationContext, opens WelcomeActivity and moves the task to the
 * background. Resume and pause are reported to VipRewardsApplication.
 */
package com.application.viprewards.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.WelcomeActivity;

public class ShowDialogActivity extends Activity {
	/**
	 * Static so that the cancel listener and onBackPressed can build their intents from it; each
	 * onCreate sets it again.
	 */
	public static Context ctx;
	ApplicationContext applicationContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ShowDialogActivity.this));
		ctx = this;
		String msg = getIntent().getStringExtra("error");
		CustomDialogClass cdd = new CustomDialogClass(this, msg);
		cdd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				applicationContext = ApplicationContext.getInstance();
				applicationContext.setLocationAlertCalled(false);
				Intent intent = new Intent(ctx, WelcomeActivity.class);
				// CLEAR_TOP removes the activities above an existing WelcomeActivity in the task
				// instead of stacking another copy on top of them.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				moveTaskToBack(true);
			}
		});
		cdd.show();
	}

	@Override
	public void onBackPressed() {
		applicationContext = ApplicationContext.getInstance();
		applicationContext.setLocationAlertCalled(false);
		Intent intent = new Intent(ctx, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		moveTaskToBack(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		VipRewardsApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VipRewardsApplication.activityPaused();
	}
}
