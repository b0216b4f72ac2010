/*
 * Shows an error text handed over in the launching intent's "error" extra, and gives the user a
 * way out of the screen. The exit button and the back key do the same thing: they bring up
 * WelcomeActivity with clear-top and then send the whole task to the background. onResume and
 * onPause report this screen to the shared ApplicationContext and to VipRewardsApplication's
 * resume/pause counters.
 */
package com.application.viprewards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.application.viprewards.util.ExceptionHandler;

public class LoggerActivity extends Activity {
	
	Context context;

	EditText error;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultUncaughtExceptionHandler is process-wide, so this handler also catches
        // uncaught exceptions from every other thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_logger);
        context=this;
        error=(EditText)findViewById(R.id.error);
        // If the extra is absent, getStringExtra returns null and the field shows empty text.
        error.setText(getIntent().getStringExtra("error"));
        Button exitbtn=(Button)findViewById(R.id.exitbtn);
        exitbtn.setOnClickListener(new View.OnClickListener() {
      	
			@Override
			public void onClick(View arg0) {
				  Intent intent1 = new Intent(context, WelcomeActivity.class);
			      // With CLEAR_TOP, an existing WelcomeActivity in the task is reused and the
			      // screens above it are closed, instead of another copy being stacked.
			      intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      startActivity(intent1);
			      // Passing true moves the task back even when this activity is not the task's
			      // root.
			      moveTaskToBack(true);
			}
		});
    }

	/**
	 * super is not called, so back never finishes this screen the default way; it mirrors the exit
	 * button instead.
	 */
	@Override
	public void onBackPressed() {
		  Intent intent1 = new Intent(context, WelcomeActivity.class);
	      intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      startActivity(intent1);
	      moveTaskToBack(true);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        ApplicationContext.getInstance().setForegroundActivity(this);
        // This call is paired with activityPaused in onPause; both must stay to keep the
        // application's counters balanced.
        VipRewardsApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VipRewardsApplication.activityPaused();
    }
}
