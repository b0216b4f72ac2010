/*
 * Lists more locations of one brand, fetching them as XML pages and appending them to a list that
 * can be filtered by brand name. onViewCreated starts a thread whose run builds the query URL from
 * the application context and loads page one. Each later scroll to the end starts MyTask, which
 * loads the next page through the same getList. getList turns each deal element into a map and
 * posts the rows to handler, where they join productList and the current search is applied again.
 * Tapping a row stores its id, slug and position in the application context and opens a detail
 * fragment.
 */
package com.application.viprewards;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.viprewards.data.Deal;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OtherLocationActivity extends Fragment implements AbsListView.OnScrollListener,
		Runnable {

	private ProgressDialog pd;

	ActionBar.Tab tab;
	/**
	 * Set while MyTask fetches a page and cleared in its onPostExecute, so scroll events during a
	 * fetch start no second task.
	 */
	private boolean isloading = false;

	String xml;
	Document doc;
	XMLParser parser;

	NodeList nl;

	PropertyReader reader;

	private MyTask task;
	String baseUrl;

	String searchUrl;

	Button headingBtn = null;
	EditText searchBox = null;

	ActionBar actionBar;
	String city;
	private static TextView textProgress;
	ApplicationContext applicationContext;
	Button btn;
	private ListView lv;
	MoreLocationAdapter adapter;
	int textlength = 0;
	TextWatcher searchWatcher;
	String seekBarUrl;

	List<HashMap<String, String>> productList;

	/**
	 * Rows of productList that match the current search; once the first rows arrive, the adapter
	 * shows this list rather than productList.
	 */
	List<HashMap<String, String>> array_sort = new ArrayList<HashMap<String, String>>();

	/**
	 * Query URL without paging parameters, set by run; MyTask appends records-per-page and
	 * page-number to it, so MyTask relies on run having set it first.
	 */
	String baseListingUrl;

	int loadedItems = 0;

	/**
	 * Page last requested; MyTask increments it before fetching, so page 1 comes from run and the
	 * first scroll to the end asks for page 2.
	 */
	public int currentPage = 1;
	public int displayPerPage = 20;

	private int firstVisible = 0;
	private int visibleCount = 0;
	private int totalItemCount = 0;

	/**
	 * Each constant names both a child tag read from a deal element and the key under which that
	 * value is stored in a row map.
	 */
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "brandname";
	static final String KEY_OFFER_TYPE = "deal_offer_type";
	static final String KEY_OFFER = "deal_offer";
	static final String KEY_LONGITUDE = "lng_value";
	static final String KEY_LATITUDE = "lat_value";
	static final String KEY_SLUG = "slug";
	static final String KEY_THUMB_URL = "brand_image";
	static final String KEY_SUMMARY = "summary";

	static final String KEY_DEAL = "deal";
	static final String KEY_ROOT = "deals";

	@Override
	public void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Replaces the process-wide default, so an uncaught exception on any thread that has no
		// handler of its own goes to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				OtherLocationActivity.this.getActivity()));
		View rootView = inflater.inflate(R.layout.activity_product_listing,
				container, false);

		// permitAll lifts StrictMode checks on this thread, so work such as network access done on
		// the UI thread is not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		reader = PropertyReader.getInstance();
		baseUrl = reader.getProperties("BaseUrl");

		TextView headerText = (TextView) rootView.findViewById(R.id.summary);
		headerText.setText("MORE LOCATION");

		Button homeBtn = (Button) rootView.findViewById(R.id.home);

		homeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				applicationContext.setSearchingFlag(false);

				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.popBackStackImmediate();

			}
		});

		searchBox = (EditText) rootView.findViewById(R.id.searchComponent);

		applicationContext = ApplicationContext.getInstance();
		lv = (ListView) rootView.findViewById(R.id.prodlist);
		try {
			productList = new ArrayList<HashMap<String, String>>();
			adapter = new MoreLocationAdapter(getActivity(), productList);

			lv.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		lv.setOnScrollListener(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				lv.getSelectedItem();
				// The item comes from whichever adapter is set now, so after filtering the
				// position indexes array_sort rather than productList.
				HashMap<String, String> map = (HashMap<String, String>) lv.getAdapter().getItem(position);

				applicationContext.setDealId(map.get(KEY_ID));
				applicationContext.setSlug(map.get(KEY_SLUG));
				applicationContext.setDealLatitude(map.get(KEY_LATITUDE));
				applicationContext.setDealLongtitude(map.get(KEY_LONGITUDE));

				applicationContext.setCurrentActivity("OtherLocation");
				// The detail fragment reads the deal id set above, so these setters must run
				// before the task starts.
				MyTaskDetail md = new MyTaskDetail();
				md.execute();

			}
		});

		searchBox.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Rebuilds array_sort from all of productList on every change; typing caf keeps a
				// row titled Blue Cafe because both sides are lowercased, and an empty box keeps
				// every row because every string contains the empty string.
				textlength = searchBox.getText().length();
				array_sort.clear();

				// keep only entries whose brand name contains the search text
				for (int i = 0; i < productList.size(); i++) {

					// A title shorter than the typed text cannot contain it, so this test only
					// skips rows the contains test would reject anyway.
					if (textlength <= productList.get(i).get(KEY_TITLE)
							.length()) {

						if (productList
								.get(i)
								.get(KEY_TITLE)
								.toString()
								.toLowerCase()
								.contains(
										searchBox.getText().toString()
												.toLowerCase())) {

							array_sort.add(productList.get(i));

						}
					}
				}

				// A new adapter is set on every change, so afterwards the adapter field refers to
				// the filtered list, and later notifyDataSetChanged calls refresh that list.
				adapter = new MoreLocationAdapter(getActivity(), array_sort);

				lv.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return rootView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible,
			int visibleCount, int totalItemCount) {

		this.firstVisible = firstVisible;
		this.visibleCount = visibleCount;
		this.totalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView v, int s) {

		// For example firstVisible 15 and visibleCount 5 with totalItemCount 20 give 20, so the
		// last row is on screen and the next page is requested.
		loadedItems = firstVisible + visibleCount;

		// load the next page once the end of the list is reached
		if (loadedItems == totalItemCount && !isloading) {

			// A new task is made only when none exists or the last one has finished, because an
			// AsyncTask instance can execute only once.
			if (task != null && task.getStatus() == AsyncTask.Status.FINISHED) {

				task = new MyTask();
				task.execute();

			} else if (task == null) {
				task = new MyTask();
				task.execute();
			}

		}

	}

	private void getList(String baseListingUrl) {
		parser = new XMLParser();

		xml = parser.getXmlFromUrl(baseListingUrl);
		doc = parser.getDomElement(xml); // getting DOM element

		if (doc != null) {
			nl = doc.getElementsByTagName(KEY_DEAL);

			if (nl.getLength() > 0) {
				final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < nl.getLength(); i++) {
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);

					// adding each child node to HashMap key => value
					map.put(KEY_ID, parser.getValue(e, KEY_ID));
					// The context's deal id and slug are overwritten for every row, so after the
					// loop they hold the last row's values until a tap sets them again.
					applicationContext.setDealId(map.get(KEY_ID));
					map.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
					map.put(KEY_OFFER_TYPE, parser.getValue(e, KEY_OFFER_TYPE));
					map.put(KEY_OFFER, parser.getValue(e, KEY_OFFER));

					map.put(KEY_THUMB_URL, parser.getValue(e, KEY_THUMB_URL));
					map.put(KEY_SUMMARY, parser.getValue(e, KEY_SUMMARY));
					map.put(KEY_SLUG, parser.getValue(e, KEY_SLUG));

					map.put(KEY_LONGITUDE, parser.getValue(e, KEY_LONGITUDE));
					map.put(KEY_LATITUDE, parser.getValue(e, KEY_LATITUDE));
					applicationContext.setSlug(map.get(KEY_SLUG));

					// adding HashList to ArrayList
					rows.add(map);
				}
				// The rows reach productList on the UI thread, where the adapters read it, and the
				// search typed so far is applied to them as well while the screen is shown.
				handler.post(new Runnable() {
					public void run() {
						productList.addAll(rows);
						if (getActivity() != null) {
							searchWatcher.onTextChanged(searchBox.getText(), 0, 0, 0);
						}
					}
				});
			} else {
				// The alert appears only when the list is still empty and the screen still shown. An
				// empty later page adds nothing without any message.
				final FragmentActivity activity = getActivity();
				// totalItemCount is the count last reported to onScroll, not the size of
				// productList.
				if (totalItemCount == 0 && activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {

							showAlert("Data Does Not Exist");

						}
					});

				}

			}
		} else {
			Utils.showExitAlert(getActivity());

		}
	}

	/**
	 * Both buttons only cancel the dialog, so it informs without offering a choice.
	 */
	public void showAlert(String string) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		// Setting Dialog Title
		alertDialog.setTitle(string);

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Static, so it writes to whatever TextView textProgress holds; while that is null the call
	 * does nothing.
	 */
	public static void setCityName(String cityname) {

		if (textProgress != null) {
			textProgress.setText(cityname + " + Km: ");
		}
	}
	public void showGeneralAlert(String string) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		// Setting Dialog Title
		alertDialog.setTitle(string);

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The dialog shown here is dismissed by handler once run has loaded page one.
		pd = Utils.showProgressDialog(getActivity(), "",
				"Loading Please Wait...", true, false, pd);

		Thread thread = new Thread(this);

		thread.start();
	}

	/**
	 * Its queue keeps the work of run in order: getList posts the rows before run sends message 0,
	 * so the rows are in productList before this dismisses the dialog and refreshes the adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Utils.dismissProgressDialog(getActivity(), pd);
			adapter.notifyDataSetChanged();

		}

	};

	@Override
	public void run() {
		try {
			// Slug and brand name are URL-encoded as UTF-8 since they may hold spaces or symbols;
			// the other values go in as they are. With displayPerPage 20 the first request ends in
			// records-per-page=20&page-number=1.
			baseListingUrl = baseUrl+"/morelocation.xml"+"?apikey="
					+ applicationContext.getApiKey() + "&lat="
					+ applicationContext.getLatitude() + "&lon="
					+ applicationContext.getLongtitude() + "&distance="
					+ applicationContext.getProgress() + "&"
					+ "slug="+URLEncoder.encode(applicationContext.getSlug(), "utf-8")+"&"
					+ "brandname="+URLEncoder.encode(applicationContext.getTitle(), "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		getList(baseListingUrl + "&records-per-page=" + displayPerPage
				+ "&page-number=" + currentPage);
		handler.sendEmptyMessage(0);

	}

	private class MyTaskDetail extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			// This task never dismisses the dialog; replacing this fragment pauses it, and onPause
			// dismisses it.
			pd = Utils.showProgressDialog(getActivity(), "",
					"Loading Please Wait...", true, false, pd);
			
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			FragmentActivity activity = getActivity();

			if (activity != null) {
				// The transaction runs on the UI thread, and its back stack entry lets back
				// navigation return to this list.
				activity.runOnUiThread(new Thread(new Runnable() {

					@Override
					public void run() {

						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						ProductDetailActivity p = new ProductDetailActivity();
						Deal deal = new Deal();
						deal.setId(applicationContext.getDealId());
						p.setDeal(deal);
						ft.replace(R.id.realtabcontent, p);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();

					}
				}));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	private class MyTask extends AsyncTask<Void, Void, Void> {

		int currentPosition;
		int listSize;

		@Override
		protected void onPreExecute() {
			pd = Utils.showProgressDialog(getActivity(), "", "Please wait..",
					true, false, pd);
			// Row count before the fetch, compared in onPostExecute to tell whether the page added
			// anything.
			listSize = productList.size();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			currentPage += 1;
			isloading = true;
			// Remembers the last visible row so onPostExecute can scroll back to it after the list
			// refreshes.
			currentPosition = lv.getLastVisiblePosition();
			getList(baseListingUrl + "&records-per-page=" + displayPerPage
					+ "&page-number=" + currentPage);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			lv.setSelection(currentPosition);
			isloading = false;

			// no new items were added: stop paging
			if (productList.size() == listSize) {

				// For example 40 rows before and still 40 after means the page added nothing;
				// removing the scroll listener then stops any later scroll from starting another
				// MyTask.
				applicationContext.setSearchingFlag(false);
				lv.setOnScrollListener(null);
			}

			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						adapter.notifyDataSetChanged();

						Utils.dismissProgressDialog(getActivity(), pd);

					}
				});
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses whichever dialog pd last held, which includes the one MyTaskDetail leaves
		// open.
		Utils.dismissProgressDialog(getActivity(), pd);
	}

}
