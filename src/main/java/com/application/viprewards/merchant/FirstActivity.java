package com.application.viprewards.merchant;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.BeaconRespondableFragment;
import com.application.viprewards.HomeActivity;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.data.Slider;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;
import com.application.viprewards.util.XmlConstants;
import com.applidium.shutterbug.FetchableImageView;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FirstActivity extends BeaconRespondableFragment implements
		Runnable, BaseSliderView.OnSliderClickListener,
		ViewPagerEx.OnPageChangeListener {
	/**
	 * Tiles whose image URLs depend on their measured size, so they are loaded from pre-draw
	 * listeners rather than here.
	 */
	private FetchableImageView featured;
	private FetchableImageView trending;
	private FetchableImageView people;
	private FetchableImageView alldeals;
	private ProgressDialog pd;

	private View view;
	private SliderLayout mDemoSlider;

	/**
	 * Written by the background thread in getSliderList and read by the handler only after run()
	 * sends its message.
	 */
	private List<Slider> sliders;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		view = inflater.inflate(R.layout.activity_firstpage, container, false);
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
		mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mDemoSlider
				.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mDemoSlider.setCustomAnimation(new DescriptionAnimation());
		// Auto-cycle interval of 10000 ms.
		mDemoSlider.setDuration(10000);
		mDemoSlider.addOnPageChangeListener(this);

		featured = (FetchableImageView) view.findViewById(R.id.featured);
		ViewTreeObserver vto = featured.getViewTreeObserver();
		// The listener removes itself first so it fires once, at the first pre-draw, when the
		// measured size is known. That size goes into the URL, so a tile measured 540×300 requests
		// w=540&h=300.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				featured.getViewTreeObserver().removeOnPreDrawListener(this);
				int finalHeight = featured.getMeasuredHeight();
				int finalWidth = featured.getMeasuredWidth();
				// type is the image name XmlConstants gives for this tile, and Primary_id carries
				// the API key.
				String URL = Utils.getUrlFor("specific_label.asp")
						+ Utils.getURLParamAfterEncoding("type",
						XmlConstants.getImageName("featured"))
						+ Utils.getURLParamAfterEncoding("w", finalWidth + "")
						+ Utils.getURLParamAfterEncoding("h", finalHeight + "")
						+ Utils.getURLParamAfterEncoding("Primary_id",
						applicationContext.getApiKey());
				featured.setImage(URL);
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
		featured.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The string "feature" is passed unchanged to MerchantGridView.setChoice.
				showMerchantGrid("feature");
			}
		});

		people = (FetchableImageView) view.findViewById(R.id.people);
		vto = people.getViewTreeObserver();
		// Same one-shot size-based load as the featured tile, using the "people" image name.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				people.getViewTreeObserver().removeOnPreDrawListener(this);
				int finalHeight = people.getMeasuredHeight();
				int finalWidth = people.getMeasuredWidth();
				String URL = Utils.getUrlFor("specific_label.asp")
						+ Utils.getURLParamAfterEncoding("type",
						XmlConstants.getImageName("people"))
						+ Utils.getURLParamAfterEncoding("w", finalWidth + "")
						+ Utils.getURLParamAfterEncoding("h", finalHeight + "")
						+ Utils.getURLParamAfterEncoding("Primary_id",
						applicationContext.getApiKey());
				people.setImage(URL);
				return true;
			}
		});
		people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMerchantGrid("people");
			}
		});

		trending = (FetchableImageView) view.findViewById(R.id.trending);
		vto = trending.getViewTreeObserver();
		// Same one-shot size-based load, using the "trending" image name.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				trending.getViewTreeObserver().removeOnPreDrawListener(this);
				int finalHeight = trending.getMeasuredHeight();
				int finalWidth = trending.getMeasuredWidth();
				String URL = Utils.getUrlFor("specific_label.asp")
						+ Utils.getURLParamAfterEncoding("type",
						XmlConstants.getImageName("trending"))
						+ Utils.getURLParamAfterEncoding("w", finalWidth + "")
						+ Utils.getURLParamAfterEncoding("h", finalHeight + "")
						+ Utils.getURLParamAfterEncoding("Primary_id",
						applicationContext.getApiKey());
				trending.setImage(URL);
				return true;

			}
		});
		trending.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMerchantGrid("trending");
			}
		});

		alldeals = (FetchableImageView) view.findViewById(R.id.view_deals);
		vto = alldeals.getViewTreeObserver();
		// Same one-shot size-based load, using the "alldeals" image name.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				alldeals.getViewTreeObserver().removeOnPreDrawListener(this);
				int finalHeight = alldeals.getMeasuredHeight();
				int finalWidth = alldeals.getMeasuredWidth();
				String URL = Utils.getUrlFor("specific_label.asp")
						+ Utils.getURLParamAfterEncoding("type",
						XmlConstants.getImageName("alldeals"))
						+ Utils.getURLParamAfterEncoding("w", finalWidth + "")
						+ Utils.getURLParamAfterEncoding("h", finalHeight + "")
						+ Utils.getURLParamAfterEncoding("Primary_id",
						applicationContext.getApiKey());
				alldeals.setImage(URL);
				return true;
			}
		});
		alldeals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Unlike the other tiles, this opens a HomeActivity fragment with
							// setFromFirstActivity(false) and does not reset the search fields.
							HomeActivity homeActivity = new HomeActivity();
							homeActivity.setFromFirstActivity(false);
							Fragment p = homeActivity;
							showView(p);
						}
					});
				}
			}
		});

		Utils.clear(VipRewardsApplication.getBackIV());
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The dialog is stored in pd so that the handler, callForSearch and onPause dismiss the
		// same instance.
		pd = Utils.showProgressDialog(getActivity(), "",
				"Loading Please Wait...", true, false, pd);
		// The fragment is the Runnable; run() performs the network fetch off the main thread.
		Thread thread = new Thread(this);
		thread.start();

	}

	/**
	 * Resets search state before opening the grid: null search text, empty category name, category
	 * id "0" and general "Local".
	 */
	void showMerchantGrid(final String type) {
		applicationContext.setSearchText(null);
		applicationContext.setCategoryName("");
		applicationContext.setCategoryId("0");
		applicationContext.setGeneral("Local");
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MerchantGridView p = new MerchantGridView();
					p.setChoice(type);
					FirstActivity.this.showView(p);
				}
			});
		}
	}

	/**
	 * replace plus addToBackStack lets Back return to this fragment; when the fragment is detached
	 * from its activity, nothing happens.
	 */
	private void showView(Fragment activityWeb) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.realtabcontent, activityWeb);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	@Override
	public void onStop() {
		// Auto-cycling is stopped before the fragment stops.
		mDemoSlider.stopAutoCycle();
		super.onStop();
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		// "extra" holds the slide link stored in the handler.
		String url = (String) slider.getBundle().get("extra");
		if (Utils.isNotEmptyString(url)) {
			if (!(url.trim().startsWith("http://") || url.trim().startsWith(
					"https://"))) {
				callForSearch(url);
			} else {
				Utils.startBrowser(this, url);
			}
		}

	}

	/**
	 * Differs from showMerchantGrid: category id is "-1", the search text is set, and merchant
	 * name and address are cleared. Exceptions are swallowed.
	 */
	private void callForSearch(final String searchText) {
		pd = Utils.showProgressDialog(getActivity(), "",
				"Loading Please Wait...", true, false, pd);
		new Thread(new Runnable() {
			public void run() {
				try {
					applicationContext.setSearchText(searchText);
					applicationContext.setCategoryName("");
					applicationContext.setCategoryId("-1");
					applicationContext.setGeneral("Local");
					applicationContext.setMerchantName("");
					applicationContext.setMerchantAddress("");
					FragmentActivity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Fragment p = new MerchantGridView();
								showView(p);
							}
						});
					}
				} catch (final Exception ex) {
				}
				// Runs whether or not the block above threw, so the dialog is dismissed in every
				// case.
				Utils.dismissProgressDialog(getActivity(), pd);
			}
		}).start();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Auto-cycle is stopped and started again on every scroll callback, the same pair the
		// handler uses after adding each slide.
		mDemoSlider.stopAutoCycle();
		mDemoSlider.startAutoCycle();
	}

	@Override
	public void onPageSelected(int position) {
		Log.d("Slider Demo", "Page Changed: " + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void run() {
		// The message content is unused; the message only signals that sliders is ready.
		getSliderList();
		handler.sendEmptyMessage(0);

	}

	/**
	 * handleMessage ignores what msg contains and only reads the shared sliders field.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When the list is null or empty, or the fragment has left its activity, no slides are
			// added, but the progress dialog is still dismissed.
			if (Utils.isNotEmptyList(sliders) && getActivity() != null) {
				for (Slider slider : sliders) {
					TextSliderView textSliderView = new TextSliderView(
							getActivity());
					textSliderView.description(slider.getAlt())
							.image(slider.getImgUrl())
							.setScaleType(BaseSliderView.ScaleType.Fit)
							.setOnSliderClickListener(FirstActivity.this);

					// add your extra information
					textSliderView.bundle(new Bundle());
					textSliderView.getBundle().putString("extra",
							slider.getLink());

					mDemoSlider.addSlider(textSliderView);
					mDemoSlider.stopAutoCycle();
					mDemoSlider.startAutoCycle();
				}
			}
			Utils.dismissProgressDialog(getActivity(), pd);
		}
	};

	private void getSliderList() {
		XMLParser parser = new XMLParser();

		// Requests the slider list for System_Group 1 and Sub_Group 1.
		String URL = Utils.getUrlFor("slider_list.asp")
				+ Utils.getURLParamAfterEncoding("System_Group", "1")
				+ Utils.getURLParamAfterEncoding("Sub_Group", "1");

		Log.e("Jordan", URL);
		String xml = parser.getXmlFromUrl(URL);
		Document doc = parser.getDomElement(xml);
		// If the response does not parse, sliders is left as it was, which is null on the first
		// load, so the handler adds no slides.
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName("record");
			if (nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					// Each pass replaces sliders, so after the loop it holds what getSliders
					// returned for the last record.
					sliders = Utils.getSliders(parser, e);

				}
			} else {
				// An empty feed is written out together with the raw XML text.
				Utils.writeExceptionToSD("Data Does Not Exist " + xml);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		VipRewardsApplication.activityResumed();
		// Registers the host activity as the foreground activity whenever this fragment resumes.
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses any dialog still showing so it does not stay up after the fragment pauses.
		Utils.dismissProgressDialog(getActivity(), pd);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
