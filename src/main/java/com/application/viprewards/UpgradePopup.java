/*
 * Shows a full-screen upgrade popup over the given activity. show() inflates the upgrade_popup
 * layout into a PopupWindow and displays it centred. The close image dismisses it. The upgrade
 * button opens WebViewActivity with a portal login URL that carries the upgrade flags plus the
 * encoded password and username from ApplicationContext. `pw` is set by show(), and the close
 * listener reads it.
 */
package com.application.viprewards;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.application.viprewards.util.Utils;

public class UpgradePopup {

	private final FragmentActivity activity;

	private PopupWindow pw;

	public UpgradePopup(FragmentActivity activity) {
		this.activity = activity;
	}

	public void show() {
		initiatePopupWindow();
	}

	private void initiatePopupWindow() {
		try {
			// We need to get the instance of the LayoutInflater, use the
			// context of this activity
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			// Inflate the view from a predefined XML layout
			View layout = inflater.inflate(R.layout.upgrade_popup, null);

			pw = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			// The popup is shown before its listeners are attached.
			pw.showAtLocation(layout, Gravity.CENTER, 0, 0);

			ImageView btnDismiss = (ImageView) layout.findViewById(R.id.close);
			btnDismiss.setOnClickListener(close_button_click_listener);

			Button upgradeButton = (Button)layout.findViewById(R.id.upgradeButton);
			upgradeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity,WebViewActivity.class);
					ApplicationContext applicationContext = ApplicationContext.getInstance();
					String paramStr;
					// The query starts with Upgrade=Yes and Renew=No; each
					// Utils.getURLParamAfterEncoding result is appended as-is, password first,
					// then username.
					String url="https://members-portal.example/customer/customer2/login.asp?Upgrade=Yes&Renew=No";
					paramStr = Utils.getURLParamAfterEncoding("password",applicationContext.getPassword());
					url += paramStr;
					paramStr = Utils.getURLParamAfterEncoding("username",applicationContext.getUserName());
					url += paramStr;
					i.putExtra("url", url);
					activity.startActivity(i);
					
				}
			});
		} catch (Exception e) {
			// Any failure while building or showing the popup is printed, and show() returns
			// normally.
			e.printStackTrace();
		}

	}

	/**
	 * Reads `pw` when clicked, so it depends on initiatePopupWindow having assigned it first.
	 */
	private android.view.View.OnClickListener close_button_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			pw.dismiss();
		}
	};
}
