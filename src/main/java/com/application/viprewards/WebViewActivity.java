package com.application.viprewards;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.viprewards.util.ExceptionHandler;

/**
 * Shows the page of the "url" extra (help, dashboard, shop, upgrade, terms) inside the app.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		WebView webView = new WebView(this);
		// Some pages are a document viewer that needs JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(this);
		VipRewardsApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VipRewardsApplication.activityPaused();
	}
}
