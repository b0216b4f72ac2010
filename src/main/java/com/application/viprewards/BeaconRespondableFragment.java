/*
 * A fragment base that listens for the app's beacon broadcast only while it is resumed, through a
 * BeaconBroadCastReceiver bound to this fragment. It registers the receiver on its activity in
 * onResume and removes it in onPause and again in onDestroy.
 */
package com.application.viprewards;

import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.application.viprewards.beacon.BeaconBroadCastReceiver;
import com.application.viprewards.util.Utils;

/**
 * Base fragment that registers a receiver for beacon intents while it is resumed.
 */
public class BeaconRespondableFragment extends Fragment {
    protected ApplicationContext applicationContext = ApplicationContext.getInstance();
    protected BeaconBroadCastReceiver receiver = new BeaconBroadCastReceiver(this);
    
    @Override 
    public void onResume() {
            super.onResume();
            VipRewardsApplication.activityResumed();
            // Records the hosting activity as the foreground one, as BaseActivity does in its own
            // onResume.
            applicationContext.getInstance().setForegroundActivity(getActivity());
            IntentFilter filter = new IntentFilter("com.viprewards.android.BEACON_INTENT");
            FragmentActivity activity = getActivity();
            if(activity != null) {
            	// A detached fragment has no activity, so registration is skipped.
            	activity.registerReceiver(receiver, filter);
            }
    }
    
    @Override 
    public void onPause() {
            super.onPause();
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered. That error is logged rather than rethrown.
            try {
	            FragmentActivity activity = getActivity();
	            if(activity != null) {
	            	activity.unregisterReceiver(receiver);
	            }
            } catch (IllegalArgumentException ex) {
            	Utils.writeExceptionToSD("Error in unregistering:" + ex.getMessage());
            }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// After onPause has already unregistered, this second attempt normally hits the caught
    	// exception and only logs it.
    	try {
	    	FragmentActivity activity = getActivity();
	        if(activity != null) {
	        	activity.unregisterReceiver(receiver);
	        }
    	} catch (IllegalArgumentException ex) {
    		Utils.writeExceptionToSD("Error in unregistering:" + ex.getMessage());
    	}
    }
}
