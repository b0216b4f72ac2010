/*
 * Swaps the fragment in R.id.realtabcontent for a given one, with a fade and a back-stack entry,
 * while a progress dialog shows. onPreExecute shows the dialog on the UI thread. doInBackground
 * only posts the transaction to the UI thread and returns at once. onPostExecute then dismisses
 * the dialog.
 */
package com.application.viprewards.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.application.viprewards.R;

public class CustomAsyncTask extends AsyncTask<Void,Void,Void> {
	
	private final Fragment fragment;
	private final FragmentManager fragmentManager;
	private ProgressDialog myPd_ring;
	private final FragmentActivity activity;
	
	public CustomAsyncTask(FragmentActivity activity, FragmentManager fragmentManager,
            Fragment fragment) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Fragment transactions must run on the UI thread. runOnUiThread calls the wrapper's run()
		// there, so the Thread object is never started as a thread of its own.
		activity.runOnUiThread(new Thread(new Runnable() {
	        public void run() {
	               FragmentTransaction ft = fragmentManager.beginTransaction();
	               Fragment frag = fragment;
	               ft.replace(R.id.realtabcontent, frag);
	               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	               // The null name still records the replace, so Back returns to the fragment that
	               // was there before.
	               ft.addToBackStack(null);
	               ft.commit();       
	         }
	}));
	return null;
	}
	
	protected void onPostExecute(Void result){
		Utils.dismissProgressDialog(activity, myPd_ring);
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog is stored in myPd_ring so that onPostExecute can dismiss the same instance.
		myPd_ring = Utils.showProgressDialog(activity, "", "Loading Please Wait...", true, false, myPd_ring);
	}

}
