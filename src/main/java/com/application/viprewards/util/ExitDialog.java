/*
 * An activity that exists only to show an offline alert. On OK, or on Back, it deletes the app's
 * cache files, clears the location-alert flag, returns to WelcomeActivity with CLEAR_TOP, finishes
 * and sends the task to the background. onResume and onPause report its visibility to
 * VipRewardsApplication, the flag ConnectionChangeReceiver checks.
 */
package com.application.viprewards.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.WelcomeActivity;

import java.io.File;

public class ExitDialog extends Activity {

        ApplicationContext applicationContext;
        @Override
        public void onCreate(Bundle savedInstanceState) {
               super.onCreate(savedInstanceState);
               // ctx is set here before the builder and the OK listener use it. onBackPressed
               // relies on it too, so it must stay assigned in onCreate.
               ctx = this;
               AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
               alertDialog.setTitle("You are offline!!!!.  VipRewards Application will Close Shortly...");
               // Setting Positive "Ok" Button
               alertDialog.setPositiveButton("Ok",  
                               new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                  
                  cleanCache(ctx);
            		applicationContext = ApplicationContext.getInstance();
            		applicationContext.setLocationAlertCalled(false);
            		Intent intent = new Intent(ctx, WelcomeActivity.class);
            		// If WelcomeActivity is already in the task, CLEAR_TOP removes the activities
            		// above it instead of adding a new copy.
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            		
            		finish();
            		// moveTaskToBack(true) sends the whole task to the background, even when this
            		// activity is not its root.
            		moveTaskToBack(true);
               	}
            });

            alertDialog.show();
        }
        
        /**
         * Deletes only the direct entries of the cache directory. File.delete fails on a directory
         * that is not empty, so such subdirectories and their contents remain.
         */
        public void cleanCache(Context context)
        {
                File dir = context.getApplicationContext().getCacheDir();
                File[] files = dir.listFiles();
                for(File file : files)
                {
                        file.delete();
                }
        }
        
        
    	@Override
    	public void onBackPressed() {
    		cleanCache(ctx);
    		applicationContext = ApplicationContext.getInstance();
    		applicationContext.setLocationAlertCalled(false);
    		Intent intent = new Intent(ctx, WelcomeActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    		
    		finish();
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
        
        
        Context ctx;

}
