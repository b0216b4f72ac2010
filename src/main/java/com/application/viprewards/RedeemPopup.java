/*
 * Shows a full-screen popup with the member's points and, when provided, the amount saved. Callers
 * set both values through the setters and then call show(), which reads them once while filling
 * the text views. The close image dismisses the popup.
 */
package com.application.viprewards;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.application.viprewards.util.Utils;

public class RedeemPopup{
	private final FragmentActivity activity;
	private PopupWindow pw;
	private View popupView;
	private String points;

	private String amountSaved;

	public RedeemPopup(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * popupView must have been inflated by initiatePopupWindow before the lookups below. A null or
	 * empty amountSaved blanks both the amount and its "and Saved" label instead of leaving layout
	 * defaults.
	 */
	public void show() {
		initiatePopupWindow();
		TextView textView = (TextView)popupView.findViewById(R.id.points);
		textView.setText(points);
		if(Utils.isNotEmptyOrNullString(amountSaved)){
			TextView textView2 = (TextView)popupView.findViewById(R.id.saved);
			textView2.setText(amountSaved);
			TextView textView3 = (TextView)popupView.findViewById(R.id.savedText);
			textView3.setText("and Saved");
		}else{
			TextView textView3 = (TextView)popupView.findViewById(R.id.savedText);
			textView3.setText("");
			TextView textView2 = (TextView)popupView.findViewById(R.id.saved);
			textView2.setText("");

		}
		
	}

	private void initiatePopupWindow() {
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			popupView = inflater.inflate(R.layout.redeem_popup, null);
			pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);
			ImageView cancelButton = (ImageView) popupView
					.findViewById(R.id.close);
			cancelButton.setOnClickListener(close_button_click_listener);
		} catch (Exception e) {
			// A setup failure is only printed, leaving popupView possibly unset for the lookups in
			// show().
			e.printStackTrace();
		}
	}

	private OnClickListener close_button_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pw.dismiss();
		}
	};

	/**
	 * Takes effect only if called before show(), which copies the value into the view.
	 */
	public void setPoints(String points) {
		this.points = points;		
	}

	public void setAmountSaved(String saved) {
		this.amountSaved  = saved;		
	}
}
