/*
 * One receiver is tied to one fragment. The message and sighting from the intent are stored in
 * ApplicationContext first. A dialog is built only if the fragment still has an activity and a
 * message arrived. Pressing View asks getTarget for a new fragment, which replaces the content of
 * R.id.realtabcontent. The timer is posted to a Handler created on the thread that delivered the
 * broadcast.
 */
package com.application.viprewards.beacon;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.ProductDetailActivity;
import com.application.viprewards.ProductListingActivity;
import com.application.viprewards.R;
import com.application.viprewards.data.Deal;
import com.application.viprewards.util.Utils;

/**
 * Receives a beacon message while the app is in the foreground (BeaconUtils.notifyUser) for the
 * fragment on screen. It shows the message's pop-up; "View" opens the screen of the message's
 * action in place of that fragment, as BeaconResponseActivity does from the notification. A timer
 * in seconds closes the pop-up unanswered.
 */
public class BeaconBroadCastReceiver extends BroadcastReceiver {

	private final Fragment fragment;

	public BeaconBroadCastReceiver(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final BeaconMessageModel message = (BeaconMessageModel) intent.getSerializableExtra("message");
		final BeaconDetail detail = (BeaconDetail) intent.getSerializableExtra("detail");
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		// Stored before the checks below, so ApplicationContext takes this broadcast's values,
		// null included, even when no dialog is shown.
		applicationContext.setBeaconMessageModel(message);
		applicationContext.setBeaconDetail(detail);
		final FragmentActivity activity = fragment.getActivity();
		// A fragment that has left its activity gives null here, and with no activity there is
		// nowhere to show the dialog.
		if (activity == null || message == null) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(message.getPopupHeader())
				.setMessage(message.getPopupMessage())
				.setPositiveButton("View", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The target is built only when View is pressed, so Close creates no
						// fragment; an action getTarget doesn't know gives null and the screen
						// stays as it is.
						Fragment target = getTarget(message, detail);
						if (target != null) {
							FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
							ft.replace(R.id.realtabcontent, target);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							// Being on the back stack lets Back pop the target and bring the
							// fragment that was on screen back.
							ft.addToBackStack(null);
							ft.commit();
						}
					}
				})
				.setNegativeButton("Close", null)
				.show();
		// A timer of 0 or less leaves the dialog up until the user answers; a timer of 5 gives 5 *
		// 1000L = 5000 ms before it closes.
		int timer = Utils.getNumericOrZero(message.getTimer());
		if (timer > 0) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The user may already have answered; the isShowing check keeps the timer from
					// dismissing a dialog that is gone.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}, timer * 1000L);
		}
	}

	/**
	 * The screen for the action, as BeaconResponseActivity.setTarget picks it; null for any other
	 * action.
	 */
	private Fragment getTarget(BeaconMessageModel message, BeaconDetail detail) {
		String action = message.getAction();
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		// Actions are matched ignoring case, and each branch returns a fresh fragment that is set
		// up before it is added.
		if ("Product Detail Page".equalsIgnoreCase(action)) {
			// The Deal holds just the message's hot deal id; no other field of it is set here.
			Deal d = new Deal();
			d.setId(message.getHotDealId());
			ProductDetailActivity activity = new ProductDetailActivity();
			applicationContext.setCurrentActivity("");
			activity.setDeal(d);
			activity.setPrimaryView(true);
			return activity;
		}
		if ("Product Detail List".equalsIgnoreCase(action)) {
			// Unlike the other branches, this one sets up its screen only through
			// ApplicationContext: the search text is the message's getNoOfDeals and the category
			// name is cleared.
			applicationContext.setSearchText(message.getNoOfDeals());
			applicationContext.setCategoryName("");
			applicationContext.setCurrentActivity("");
			return new ProductListingActivity();
		}
		if ("Show Message".equalsIgnoreCase(action)) {
			BeaconMain activity = new BeaconMain();
			activity.setBeaconMessageModel(message);
			activity.setBeaconDetail(detail);
			return activity;
		}
		if ("Signage".equalsIgnoreCase(action)) {
			WebViewFragment activity = new WebViewFragment();
			// This is the type key that WebViewFragment puts in its page address, so View opens
			// the signage page of the message's hot deal.
			activity.setSearchKey("signage");
			activity.setDealId(message.getHotDealId());
			return activity;
		}
		return null;
	}
}
