/*
 * Fragment for the QR scanning screen. It inflates the scanner layout and animates a red line
 * sweeping up and down. Both its cancel button and the app-wide back image pop the fragment back
 * stack. A decoded text is shown on the cancel button through onQRCodeRead. The deal, deal detail
 * and location fields are only stored and returned for other code.
 */
package com.application.viprewards.qrcode;

import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.data.Deal;
import com.application.viprewards.data.DealDetailModel;
import com.application.viprewards.data.GeoCords;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.Utils;

public class DecoderActivity extends Fragment {
	
	private View view;
	
	private GeoCords location;
	
	private Button cancelButton;
	
	private Deal deal;
	
	private DealDetailModel dealDetailModel;
	
	private ImageView line_image;
	
	private View.OnClickListener close_button_click_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			
			FragmentManager fragmentManager = getFragmentManager();
			// Pops synchronously, so this fragment is gone before the click handler returns.
			fragmentManager.popBackStackImmediate();	
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sets the process-wide default handler, so it applies to every thread, not just this
		// screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this.getActivity()));
		view = inflater.inflate(R.layout.qrcode_view, container, false);
		
		// Replaces the main thread's StrictMode policy with one permitting everything, so disk or
		// network calls on that thread are not flagged.
		if (Build.VERSION.SDK_INT > 9) 
		{
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
		}

		line_image = (ImageView) view.findViewById(R.id.red_line_image);
	
		cancelButton = (Button) view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(close_button_click_listener);
	
		// X stays fixed while Y moves from 0 to half the parent's height. With 1000 ms duration,
		// infinite repeats and REVERSE mode, the line travels down for one second, then back up,
		// endlessly at constant speed.
		TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
		      TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		      TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
		
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		
		line_image.setAnimation(mAnimation);
		
		// The shared back image is passed through Utils.clear before this screen assigns its own
		// click handler and arrow background.
		Utils.clear(VipRewardsApplication.getBackIV());
		// Pops the back stack like the cancel button.
		VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000) {
			@Override
			public void onDebouncedClick(View arg0) {
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.popBackStackImmediate();
			}
		});
		VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
		
		return view;
	}
	
	public void onQRCodeRead(String text, PointF[] points) {
		// cancelButton is set in onCreateView, so this must not be called before the view exists.
		cancelButton.setText(text);
	}

	public void cameraNotFound() {
	}

	public void QRCodeNotFoundOnCamImage() {
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	public void setDealDetailModel(DealDetailModel dealDetailModel) {
		this.dealDetailModel = dealDetailModel;
	}
	
	public void setDeal(Deal deal) {
		this.deal = deal;
	}
	
	public GeoCords getLocation() {
		return location;
	}
	
	public Deal getDeal(){
		return deal;
	}
	
	public DealDetailModel getDealDetailModel() {
		return dealDetailModel;
	}
	
	public void setLocation(GeoCords location) {
		this.location = location;
	}
}
