/*
 * The setters must run before the view is created, because onCreateView reads searchKey, dealId
 * and msgModel once to build the page address. onCreateView also takes over the back icon shared
 * through VipRewardsApplication, replacing its click listener and image. Whichever fragment
 * created its view last therefore owns that icon. The view returned is a bare WebView with
 * JavaScript on.
 */
package com.application.viprewards.beacon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.Utils;

/**
 * The accessibility or signage page of one deal (searchKey "accessability" or "signage"), loaded
 * from feature_page.asp. Opened from a beacon message (fromMain), the deal is the message's hot
 * deal. The back icon returns to the screen that opened it.
 */
public class WebViewFragment extends Fragment {

	private String searchKey;
	private String dealId;
	private boolean fromMain;
	private BeaconMessageModel msgModel;
	private BeaconDetail beaconDetail;

	@Override
	public void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		Utils.clear(VipRewardsApplication.getBackIV());
		// Clicks are passed through DebouncedOnClickListener with 5000. A tap pops the back stack
		// only while it has an entry; with none it does nothing.
		VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000) {
			@Override
			public void onDebouncedClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity != null && getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStackImmediate();
				}
			}
		});
		VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);

		// A deal id set directly wins; the message's hot deal id is used only when that id is
		// empty and a message was given.
		if (Utils.isEmptyString(dealId) && msgModel != null) {
			dealId = msgModel.getHotDealId();
		}
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links loading inside this view rather than handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Utils.getUrlFor("feature_page.asp")
				+ Utils.getURLParamAfterEncoding("type", searchKey)
				+ Utils.getURLParamAfterEncoding("Deal_ID", dealId));
		return webView;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public void setFromMain(boolean fromMain) {
		this.fromMain = fromMain;
	}

	public void setMsgModel(BeaconMessageModel msgModel) {
		this.msgModel = msgModel;
	}

	public void setBeaconDetail(BeaconDetail beaconDetail) {
		this.beaconDetail = beaconDetail;
	}
}
