/*
 * Shows a paged list of deals, filtered by an All / Deals / accessibility segment and by optional
 * search text. The first page loads on a worker thread when the view is created and the list is
 * still empty. Changing the filter or searching resets to page 1 and reloads. Scrolling to the
 * bottom starts MyTask to fetch the next page. Each load builds a URL from getBaseListingURL plus
 * PageSize, PageNo and optional General and searchkey parameters, then calls getList. It then
 * refreshes the adapter through handler, or, when getList returns true, moves the segment on
 * through loadOtherType. productList, currentPage and fullyLoaded are fields this class does not
 * declare, and they are shared with the map and detail screens through showView.
 */
package com.application.viprewards;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.application.viprewards.beacon.WebViewFragment;
import com.application.viprewards.data.Deal;
import com.application.viprewards.util.ClearableEditText;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.SegmentedGroup;
import com.application.viprewards.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own list scroll listener, as the Runnable for the first load, as the segment
 * listener and as the row-button callback target.
 */
public class ProductListingActivity extends ProductListingBase  implements android.widget.AbsListView.OnScrollListener, Runnable, RadioGroup.OnCheckedChangeListener, ListItemClickListener {
	private boolean isloading = false;
	private RadioButton dealsButton;
	private RadioButton accessButton;
	private RadioButton allButton;
	/**
	 * Static, so each onCreateView replaces the adapter that handler and MyTask refresh.
	 */
	static ProductListingAdapter adapter;
	private SegmentedGroup generals;
	private ListView lv;
	private ImageButton searchButton;
	ClearableEditText searchBox = null;
	String searchUrl;
	int textlength = 0;
	List<HashMap<String, String>> array_sort = new ArrayList<HashMap<String, String>>();
	private LinearLayout layout;
	private ProgressDialog pd;
	/**
	 * Index just past the last visible row when scrolling stops, for example first 0 plus visible
	 * 8 gives 8. Compared with the row count both to start and to stop paging.
	 */
	static int loadedItems = 0;
	private static TextView textProgress;
	private TextView distance;
	private String searchText;
	private boolean fromBeaconResponse;
	ActionBar actionBar;
	ActionBar.Tab tab;
	PropertyReader reader;
	/**
	 * Written by onScroll and read only in onScrollStateChanged.
	 */
	private int firstVisible = 0 , visibleCount = 0 , totalItemCount = 0 , currentScrollState = 0;
	String city;
	private MyTask task;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Installs a process-wide handler, so it covers worker threads started below as well as
		// the UI thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		View v = inflater.inflate(R.layout.activity_product_listing, container,
				false);
		// The policy allows all operations on the calling thread.
		if (Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = 
		      new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		     }

		// Both branches rebind the shared header back button each time the view is built. After a
		// beacon response it opens a new home screen instead of popping the back stack. Both first
		// clear the searching flag.
		if (isFromBeaconResponse()) {
			Utils.clear(VipRewardsApplication.getBackIV());
			VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000){

				@Override
				public void onDebouncedClick(View v) {
					applicationContext.setSearchingFlag(false);
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Fragment fragment = new HomeActivity();
								showView(fragment);
							}

						});
					}
				}
			});
			VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
		} else {
			Utils.clear(VipRewardsApplication.getBackIV());
			VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000){

				@Override
				public void onDebouncedClick(View v) {
					applicationContext.setSearchingFlag(false);
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (getFragmentManager().getBackStackEntryCount() > 0) {
									getFragmentManager().popBackStackImmediate();
								}

							}
						});
					}
				}
			});
			VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
		}

		// Hands the loaded rows, page number and fullyLoaded to the map screen, so it continues
		// from the same page rather than starting over.
		final Button mapBtn = (Button) v.findViewById(R.id.maplist);
		mapBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ProductMap nearMe = new ProductMap();
							nearMe.setProductList(productList);
							nearMe.setFullyLoaded(fullyLoaded);
							nearMe.setCurrentPage(currentPage);
							Fragment fragment = nearMe;
							showView(fragment);
						}

					});
				}
			}
		});

		accessButton = (RadioButton) v.findViewById(R.id.accessibility);
		dealsButton = (RadioButton) v.findViewById(R.id.deals);
		allButton = (RadioButton) v.findViewById(R.id.all);
		// The filter persists in the application context. The matching button is checked before
		// the group listener is attached, so restoring it does not fire onCheckedChanged and
		// trigger a reload.
		general = applicationContext.getGeneralDeal();
		checkButtonForGeneral();
		generals = (SegmentedGroup) v.findViewById(R.id.segmented3);
		generals.setOnCheckedChangeListener(this);

		searchBox = (ClearableEditText) v.findViewById(R.id.searchComponent);
		searchBox.setHint("Search " + applicationContext.getCategoryName());
		distance = (TextView) v.findViewById(R.id.distance);
	
		// With city "Denver" and progress 10, this shows "    Denver, 10 mi radius".
		distance.setText("    "
				+ applicationContext.getCurrentCityName() + ", "
				+ applicationContext.getProgress() + " mi radius");

		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action is consumed. Any other action returns false so
				// the widget keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (Utils.isNotEmptyString(searchBox.getText().toString())) {
						callForSearch();
					} else {
						Toast.makeText(getActivity(),"You need to enter a text to search.",Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
		lv = (ListView) v.findViewById(R.id.prodlist);
		// The accessibility flag is fixed when the adapter is built, and it decides whether rows
		// show points.
		adapter = new ProductListingAdapter(getActivity(), productList, this,
				"accessibility".equalsIgnoreCase(general));
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Deal item = (Deal) lv.getAdapter().getItem(position);
				// An expired membership only shows a message, and no screen opens.
				if (Utils.isMembershipExpired(applicationContext)) {
					Utils.showMessage("Oops! Your Membership has expired. Please visit your Member Dashboard to renew.", getActivity());
				} else {
					applicationContext.setCurrentActivity("ProductListing");
					pd = Utils.showProgressDialog(getActivity(), "", "Loading please wait..", true, false, pd);
					// The worker thread only hops back to the UI thread. The filter value at tap
					// time decides the screen, and the dialog is dismissed after the transaction
					// is queued.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final Activity activity = getActivity();
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											// In accessibility mode only the deal id goes to the
											// redeem screen. Otherwise the whole Deal goes to the
											// detail screen.
											if("accessibility".equalsIgnoreCase(general)){
												InstoreRedeemActivity rdmActivity = new InstoreRedeemActivity();
												rdmActivity.setAccessibility(true);
												rdmActivity.setDealId(item.getId());
												rdmActivity.setChoice(getChoice());
												Fragment fragment = rdmActivity;
												showView(fragment);
											}else{
												ProductDetailActivity productDetailActivity = new ProductDetailActivity();
												productDetailActivity.setDeal(item);
												productDetailActivity.setChoice(getChoice());
												Fragment fragment = productDetailActivity;
												showView(fragment);
											}
											Utils.dismissProgressDialog(activity, pd);
										}
									});
								}
							} catch (Exception e) {
								System.out.println("Jordan "+e.getMessage());
							}
						}
					}).start();
				}
			}
		});
		layout = (LinearLayout) v.findViewById(R.id.outermost);
		// Any touch on the outer layout hides the soft keyboard.
		onTapOutsideBehaviour(layout);

		return v;
	}

	/**
	 * The comparisons ignore case. A value matching none of the three leaves every button
	 * unchecked.
	 */
	private void checkButtonForGeneral() {
		if ("All".equalsIgnoreCase(general))
			allButton.setChecked(true);
		if ("accessibility".equalsIgnoreCase(general))
			accessButton.setChecked(true);
		if ("Deals".equalsIgnoreCase(general))
			dealsButton.setChecked(true);

	}

	private void onTapOutsideBehaviour(final View view) {
		if (!(view instanceof ClearableEditText)) {
			// The touch listener returns false, so the touch still reaches the view's normal
			// handling. It is not attached when the view is the search box itself.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(getActivity());
					return false;
				}
			});
		}
	}

	private static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(FragmentActivity.INPUT_METHOD_SERVICE);
		// The keyboard can only be hidden through the window token of the focused view, so nothing
		// happens when no view has focus.
		if (inputMethodManager != null && activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id keeps the previous filter, but it is still saved and the list still
		// reloads.
		switch (checkedId) {
		case R.id.all:
			general = "All";
			break;
		case R.id.deals:
			general = "Deals";
			break;
		case R.id.accessibility:
			general = "accessibility";
			break;
		default:
			break;
		}
		applicationContext.setGeneralDeal(general);
		clearAndLoadWithCurr();
	}

	/**
	 * Resets to page 1 and marks the list as not fully loaded. Text in the box takes the search
	 * path. Otherwise the reload uses any search text still stored in the application context, and
	 * the request has no General parameter.
	 */
	void clearAndLoadWithCurr() {
		String searchText = searchBox.getText().toString();
		fullyLoaded = false;
		this.setCurrentPage(1);
		if(Utils.isNotEmptyOrNullString(searchText)) {
			this.callForSearch();
			return ;
		} else {
			this.pd = Utils.showProgressDialog(this.getActivity(), "Please wait", "Loading Deals", true, false, pd);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Passes true as getList's second argument, as callForSearch does. The first
					// load and MyTask pass false.
					boolean shouldLoadOtherType = getList(getBaseListingURL()
							+ Utils.getURLParamAfterEncoding("PageSize",
									"" + displayPerPage)
							+ Utils.getURLParamAfterEncoding("PageNo",
									"" + currentPage)
									+	(Utils.isNotEmptyString(applicationContext.getSearchText()) 
								? Utils.getURLParamAfterEncoding("searchkey", applicationContext.getSearchText())
							: ""), true);	
					if(shouldLoadOtherType) {
						loadOtherType(pd);
					} else {
						// handler was created with the fragment, so the adapter refresh and dialog
						// dismissal run on that thread's looper, not on this worker.
						handler.sendEmptyMessage(0);
					}
				}
			}).start();

		}

	}

	/**
	 * Unlike the other loads, this request always sends both General and searchkey.
	 */
	private void callForSearch() {
		pd = Utils.showProgressDialog(getActivity(), "", "Loading please wait..", true, false, pd);
		// The trimmed text is stored as it is; later page requests encode it once as searchkey.
		searchText = searchBox.getText().toString().trim();
		applicationContext.setSearchText(searchText);
		fullyLoaded = false;
		this.setCurrentPage(1);
		searchBox.clearFocus();
		// The request runs on a worker thread, and the adapter refresh on the UI thread. Exceptions
		// are swallowed, and in that case the dialog stays up.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean shouldLoadOtherType = getList(getBaseListingURL()
							+ Utils.getURLParamAfterEncoding("PageSize",
									"" + displayPerPage)
							+ Utils.getURLParamAfterEncoding("PageNo",
									"" + currentPage)
							+ Utils.getURLParamAfterEncoding("General",
									general)
							+ Utils.getURLParamAfterEncoding("searchkey", applicationContext.getSearchText()), true);
					if(shouldLoadOtherType) {
						loadOtherType(pd);
					} else {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
								Utils.dismissProgressDialog(getActivity(), pd);
							}
						});
					}
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * When getList returns true, this advances the segment, and that fires onCheckedChanged and
	 * another reload. For example, All checks Deals; if Deals also returns true, accessibility is
	 * checked; accessibility checks nothing and only dismisses the dialog, which ends the chain.
	 */
	private void loadOtherType(final ProgressDialog pd) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if ("All".equalsIgnoreCase(general)) {
						dealsButton.setChecked(true);
					} else if ("Deals".equalsIgnoreCase(general)) {
						accessButton.setChecked(true);
					}
					Utils.dismissProgressDialog(getActivity(), pd);
				}
			});
		}
	}

	/**
	 * Does nothing while textProgress is null. "Denver" would show "Denver + Km: ".
	 */
	public static void setCityName(String cityname) {
		if (textProgress != null) {
			textProgress.setText(cityname + " + Km: ");
		}
	}

	public void onScroll(final AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only records positions, and paging is decided when the scroll state changes.
		this.firstVisible = firstVisibleItem;
		this.visibleCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(final AbsListView v, int scrollState) {
		this.loadedItems = this.firstVisible + this.visibleCount;
		this.currentScrollState = scrollState;
		// Paging needs the last visible row to equal the row count, the list not to be fully
		// loaded, and no load in progress. For example, rows 0 to 7 visible out of 8 gives 8 == 8.
		if (this.loadedItems == this.totalItemCount && !fullyLoaded && !isloading) {
			// A fresh MyTask is created each time because an AsyncTask instance can run only once.
			// A task still running blocks a second one.
			if ((this.task != null && this.task.getStatus() == AsyncTask.Status.FINISHED) || (this.task == null)) {
				this.task = new MyTask();
				this.task.execute();
			}
		}
	}
	/**
	 * Shared completion point for the first load, filter reloads and MyTask pages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			Utils.dismissProgressDialog(getActivity(), pd);
		}
	};

	/**
	 * Set by the opener before the view is built, and chooses which back-button behaviour
	 * onCreateView installs.
	 */
	public boolean isFromBeaconResponse() {
		return fromBeaconResponse;
	}

	public void setFromBeaconResponse(boolean fromBeaconResponse) {
		this.fromBeaconResponse = fromBeaconResponse;
	}

	@Override
	public void accessClicked(final Deal item) {
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The key strings are passed as they stand, and WebViewFragment uses them to
					// choose its content.
					showAccessibles("accessability", item.getId());
				}
			});
		}
	}

	@Override
	public void signClicked(final Deal item) {
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					showAccessibles("signage", item.getId());
				}
			});
		}
	}


	@Override
	public void merchantClicked(Deal item) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A list already filled, such as after returning from the back stack, is reused without a
		// request.
		if(!Utils.isNotEmptyList(productList)) {
			pd = Utils.showProgressDialog(getActivity(), "Please wait", "Loading Deals", true, false, pd);
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void run() {

		// First-page load with no General parameter. Search text is added only when the
		// application context holds some.
		boolean shouldLoadOtherType = getList(getBaseListingURL()
				+ Utils.getURLParamAfterEncoding("PageSize", ""
						+ displayPerPage)
				+ Utils.getURLParamAfterEncoding("PageNo", ""
						+ currentPage)
						+ (Utils.isNotEmptyString(applicationContext
								.getSearchText()) ? Utils
										.getURLParamAfterEncoding("searchkey",
												applicationContext.getSearchText())
												: ""), false);
		if(shouldLoadOtherType) {
			loadOtherType(pd);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	private class MyTask extends AsyncTask<Void, Void, Void> {

		int currentPosition;

		@Override
		protected void onPreExecute() {
			pd = Utils.showProgressDialog(getActivity(), "", "Please wait..", true, false, pd);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// Advances the page before the request, so page 1 becomes 2. isloading is set here on
			// the background thread, which is why onScrollStateChanged also checks the task
			// status.
			++currentPage;
			isloading = true;
			// Remembers the last visible row so the list can return to it after new rows shift the
			// view.
			currentPosition = lv.getLastVisiblePosition();
			getList(getBaseListingURL()
					+ Utils.getURLParamAfterEncoding("PageSize", ""
							+ displayPerPage)
					+ Utils.getURLParamAfterEncoding("PageNo", ""
							+ currentPage)
							+ Utils.getURLParamAfterEncoding("General",
									general)
									+ (Utils.isNotEmptyString(applicationContext
											.getSearchText()) ? Utils
													.getURLParamAfterEncoding("searchkey",
															applicationContext.getSearchText())
															: ""), false);

			handler.sendEmptyMessage(0);
			return null;
		}

		protected void onPostExecute(Void unused) {
			// The member has left the listing: its rows and messages have nowhere to show.
			if (getActivity() == null) {
				return;
			}
			lv.setSelection(currentPosition);
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
					Utils.dismissProgressDialog(getActivity(), pd);
				}
			});
			isloading = false;
			// If the row count still equals loadedItems, the page added nothing. For example, 20
			// rows before and 20 after: scrolling is detached so no more pages are requested, and
			// a toast tells the user.
			if (adapter.getCount() == loadedItems) {
				applicationContext.setSearchingFlag(false);
				lv.setOnScrollListener(null);
				Toast.makeText(getActivity(), "No other deals available",
						Toast.LENGTH_LONG).show();
			}
		}
	}


	private void showView(Fragment activity) {

		// Replaces the tab content and adds the transaction to the back stack, so back returns to
		// this listing.
		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.realtabcontent, activity);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	private void showAccessibles(String accorsing, String dealId) {
		WebViewFragment activity = new WebViewFragment();
		activity.setSearchKey(accorsing);
		activity.setDealId(dealId);
		showView(activity);
	}

	@Override
	public void onPause() {
		// The dialog is dismissed on pause so it does not outlive the visible fragment.
		Utils.dismissProgressDialog(getActivity(), pd);
		super.onPause();
	}

}
