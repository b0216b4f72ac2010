/*
 * Shows connectivity changes only while VipRewardsApplication reports a visible activity. If a
 * network is active, it toasts that network's type name. If none is active, it toasts a disconnect
 * notice and opens ExitDialog.
 */
package com.application.viprewards.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.application.viprewards.VipRewardsApplication;

public class ConnectionChangeReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive( final Context context, final Intent intent ) {
	    	// ExitDialog's onResume and onPause feed this flag, so broadcasts that arrive while no
	    	// activity is showing are ignored.
	    	boolean iFlag = VipRewardsApplication.isActivityVisible();
	    	if (iFlag){
		        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        // getActiveNetworkInfo returns null when no network is active; that is the only
		        // case treated as offline.
		        if (activeNetwork != null){ 
		            String NetworkType = activeNetwork.getTypeName();
		            Toast.makeText(context, "Active Network Type : "+NetworkType, Toast.LENGTH_LONG).show();
		        }else{
		            Toast.makeText(context, "Internet Connection Disconnected.", Toast.LENGTH_LONG).show();
		            
				       Intent trIntent = new Intent(Intent.ACTION_MAIN);
				       trIntent.setClass(context, ExitDialog.class);
				       // A receiver's context is not an Activity, so starting an activity from it
				       // needs FLAG_ACTIVITY_NEW_TASK.
				       trIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				       context.startActivity(trIntent);
		            
		        } 
	    	}
	    }
	}
