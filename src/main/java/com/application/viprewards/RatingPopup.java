/*
 * Shows a full-screen popup where a member rates a deal from one to five stars and adds a comment.
 * Tapping a star sets the rating field and redraws the stars. Submit shows a progress dialog and,
 * on a new thread, sends the rating request to Rating.asp through HttpUploader, blocking until it
 * replies. Only when the reply's message is "Rating added" does submitTransaction record a
 * transaction through transactions.asp on that same thread. If that call succeeds, it reports to
 * PopupHandler and closes the popup. The fields pw, popupView, pd and rating are shared between
 * the UI listeners and the worker thread.
 */
package com.application.viprewards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.application.viprewards.data.DealDetailModel;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.concurrent.ExecutionException;

public class RatingPopup {
	private final FragmentActivity activity;
	private PopupWindow pw;
	private final Fragment parent;
	private View popupView;
	private ProgressDialog pd;
	private final PopupHandler popupHandler;
	private final DealDetailModel deal;
	/**
	 * Stays 0 until a star is tapped, and submitRating sends whatever value it holds at that
	 * moment.
	 */
	private int rating;
	private ApplicationContext applicationContext=ApplicationContext.getInstance();
	/**
	 * Filled by addImageTouchGestures in order, so index i holds the star for rating i+1.
	 */
	private ImageView [] starArrays;
	private ImageView one;
	private ImageView two;
	private ImageView three;
	private ImageView four;
	private ImageView five;

	/**
	 * The activity is read from the fragment at construction, so the fragment must already be
	 * attached for inflation in show() to work.
	 */
	public RatingPopup(Fragment homeFragment, DealDetailModel deal, PopupHandler popupHandler) {
		this.parent = homeFragment;
		this.popupHandler = popupHandler;
		this.activity = homeFragment.getActivity();
		this.deal = deal;

	}

	public void show() {
		initiatePopupWindow();
	}

	/**
	 * The popup is shown before the close, submit and star listeners are attached. setFocusable on
	 * a popup that is already showing takes effect only after update(), which lets the comment
	 * field receive keyboard input.
	 */
	private void initiatePopupWindow() {
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			popupView = inflater.inflate(R.layout.rating_popup, null);
			pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);
			ImageView cancelButton = (ImageView) popupView
					.findViewById(R.id.close);
			cancelButton.setOnClickListener(close_button_click_listener);
			Button upgradeButton = (Button) popupView.findViewById(R.id.submitButton);
			upgradeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					submitRating();
				}
			});
			addImageTouchGestures();

			pw.setFocusable(true);
			pw.update();
		} catch (Exception e) {
			// Any failure during setup is only printed, and the popup may be left shown with some
			// listeners unattached.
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
	 * The dialog is shown on the calling UI thread, and all network work runs on a new thread. The
	 * dialog is dismissed at the end of that thread, or by submitTransaction on the success path.
	 */
	private void submitRating() {
		pd = Utils.showProgressDialog(activity, "",
				"Submitting Rating..", true, false, pd);
		new Thread(new Runnable() {
			public void run() {
				String outPut = null;
				EditText comment = (EditText) popupView.findViewById(R.id.comments);
				// Parameters are Action=Add, P4 (API key), Comments, P5 (the rating as text) and
				// DealID; for example, rating 4 is sent as P5 "4".
				String url = Utils
						.getUrlFor("Rating.asp")
						+ Utils.getURLParamAfterEncoding("Action","Add")
						+ Utils.getURLParamAfterEncoding("P4",applicationContext.getApiKey())
						+ Utils.getURLParamAfterEncoding("Comments",comment.getText().toString())
						+ Utils.getURLParamAfterEncoding("P5", ""+rating)
						+ Utils.getURLParamAfterEncoding("DealID",deal.getId());
				// The member type is compared case-insensitively: "Paid" or "PAID" selects one
				// Product_ID, and any other type selects the other.
				if(ApplicationContext.getInstance().getMemberType().equalsIgnoreCase("Paid"))
					url = url+ Utils.getURLParamAfterEncoding("Product_ID", "4070");
				else
					url = url+ Utils.getURLParamAfterEncoding("Product_ID", "4069");

				HttpUploader uploader = new HttpUploader(activity);
				try {
					// get() blocks this worker thread until the upload task finishes. An
					// interruption or execution failure leaves outPut null, which leads to the
					// exit alert below.
					outPut = uploader.execute(new String[] { url }).get();
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				}
				try {
					if (outPut != null) {
						// A match hands pd to submitTransaction, which dismisses it itself; the
						// return skips the dismissal at the end of run().
						if (Utils.getXmlTagValue(outPut, "message").equalsIgnoreCase("Rating added")) {
							submitTransaction(pd);
							return;
						} else {
							Utils.showMessage("Unable to submit rating.", activity);
						}
					} else {
						Utils.showExitAlert("Server Is Currently Not Available. Do You Want To Exit", activity);
					}
				} catch (Exception e) {
					// Any exception while reading the reply, including one from a missing message
					// tag, is treated like an unreachable server.
					Utils.showExitAlert("Server Is Currently Not Available. Do You Want To Exit", activity);
				}
				Utils.dismissProgressDialog(activity, pd);
			}
		}).start();

	}

	/**
	 * Runs on the rating worker thread and fetches synchronously through XMLParser. The fixed
	 * query values come first, then the encoded deal, member, location and date parameters.
	 */
	private void submitTransaction(final ProgressDialog pd_ring) {
		String baseURL = Utils.getUrlFor("transactions.asp");
		String url = baseURL
				+ "&system_group=1&Amount=100.00&Pay_To_ID=1&IP_Address=203.0.113.10&Start_Currency=USD&End_Currency=USD&Location=Express+Mobile+Application&Terminal=&Fee=0.00&Credit=0.00&Surcharge=0.00&Discount=0.00&Cost=0.00";
		url = url
				+ Utils.getURLParamAfterEncoding("Provider_ID", this.deal.getId())
				+ Utils.getURLParamAfterEncoding("Primary_ID", this.applicationContext.getApiKey())
				+ Utils.getURLParamAfterEncoding("Charge_number", this.applicationContext.getUserName())
				+ Utils.getURLParamAfterEncoding("lat", this.applicationContext.getLatitude())
				+ Utils.getURLParamAfterEncoding("Description", "Rated a Merchant")
				+ Utils.getURLParamAfterEncoding("long", this.applicationContext.getLongtitude())
				+ Utils.getURLParamAfterEncoding("location_date", Utils.getFormatedToday());
		// The deal status comparison is case-sensitive, unlike the member-type check in
		// submitRating.
		if (this.deal.getStatus().equals("Paid")) {
			url = url
					+ Utils.getURLParamAfterEncoding("Product_ID", "4064");
		} else {
			url = url
					+ Utils.getURLParamAfterEncoding("Product_ID", "4063");
		}
		XMLParser parser = new XMLParser();
		final String xml = parser.getXmlFromUrl(url);
		if (xml != null) {
			// UI changes are posted to the main thread. Success is decided by the message
			// containing "Success", after which the handler is notified and the popup closed.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (Utils.getXmlTagValue(xml, "message")
							.contains("Success")) {
						Utils.showMessage("Successfully submitted the rating.",
								activity);
						popupHandler.success();
						pw.dismiss();
					} else {
						Utils.showMessage("Unable to submit rating.",
								activity);
					}
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Utils.showExitAlert("Server Is Currently Not Available. Do You Want To Exit",
							activity);
				}
			});
		}

		// This runs right after the runnable is posted, so the dialog may close before the success
		// or failure message is displayed.
		Utils.dismissProgressDialog(activity, pd_ring);
	}
	
	/**
	 * Each star's listener passes its 1-based position to selectImage.
	 */
	private void addImageTouchGestures(){
		one = (ImageView)popupView.findViewById(R.id.one);
		one.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				selectImage(1);
			}
		});
		two = (ImageView)popupView.findViewById(R.id.two);
		two.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				selectImage(2);
			}
		});
		three = (ImageView)popupView.findViewById(R.id.three);
		three.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				selectImage(3);
			}
		});
		four = (ImageView)popupView.findViewById(R.id.four);
		four.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				selectImage(4);
			}
		});
		five = (ImageView)popupView.findViewById(R.id.five);
		five.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				selectImage(5);
			}
		});
		starArrays = new ImageView [] {one,two,three,four,five};
	}
	
	/**
	 * For pos 3, indexes 0 to 2 get the solid star, indexes 3 and 4 get the hollow star, and
	 * rating becomes 3; this requires addImageTouchGestures to have filled starArrays.
	 */
	private void selectImage(int pos){
		rating=0;
		int i=0;
		for(;i<pos;i++)
			starArrays[i].setBackgroundResource(R.drawable.solid_star);
		for(i=pos;i<starArrays.length;i++)
			starArrays[i].setBackgroundResource(R.drawable.hollowstar);
		rating = pos;
	}

}
