/*
 * Lists the member's saved deals page by page, with totals of cash and points saved. onViewCreated
 * runs this fragment as a Runnable on a new thread to fetch page 1. getList appends each record to
 * productList on the UI thread and reads the totals, and handler then shows the totals and
 * refreshes the adapter. Scrolling to the bottom starts a MyTask that fetches the next page the
 * same way, until a short page marks the list fully loaded or a fetch adds no rows. currentPage,
 * isloading, fullyLoaded and the scroll counters are shared by the scroll callbacks, the worker
 * threads and the UI thread.
 */
package com.application.viprewards;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.viprewards.data.Deal;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SavedList extends Fragment implements AbsListView.OnScrollListener,Runnable {

	private boolean isloading = false;
	/**
	 * Static and replaced on each onCreateView, so MyTask and handler notify whichever adapter was
	 * created last.
	 */
	static SavedListingAdapter adapter;
	ApplicationContext applicationContext;
	ActionBar actionBar;
	ActionBar.Tab tab;
	String city;
	Document doc;
	NodeList nl;
	String xml;
	XMLParser parser;
	private ProgressDialog pd = null;
	private static TextView textProgress;
	private ListView lv;
	PropertyReader reader;
	String baseUrl;
	/**
	 * The same list object the adapter reads, so rows appended here show after
	 * notifyDataSetChanged.
	 */
	List<Deal> productList;
	private String totalAmount;
	private String totalPoints;
	private Button rdmPoints;
	TextView cashSaved = null;
	private TextView pointsSaved;
	/**
	 * Page last requested; starts at 1 and MyTask raises it before each further request.
	 */
	public int currentPage = 1;
	public int displayPerPage = 20;
	/**
	 * firstVisible + visibleCount at the last scroll-state change; MyTask compares it with the
	 * adapter count to detect a fetch that added nothing.
	 */
	int loadedItems = 0;
	private int firstVisible = 0;
	private int visibleCount = 0;
	private int totalItemCount = 0;
	private MyTask task;
	/**
	 * Set when a page returns a record count other than 20; blocks any further page request.
	 */
	private boolean fullyLoaded;

	@Override
	public void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		View view = inflater.inflate(R.layout.activity_saved_listing, container, false);

		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		reader = PropertyReader.getInstance();
		baseUrl = reader.getProperties("BaseUrl");
		applicationContext = ApplicationContext.getInstance();

		cashSaved = (TextView) view.findViewById(R.id.cashSaved);
		pointsSaved = (TextView) view.findViewById(R.id.pointsSaved);

		rdmPoints = (Button) view.findViewById(R.id.rdmPoints);
		rdmPoints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the rewards shop in WebViewActivity, passing the address as the "url"
				// extra.
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				String url = "https://rewards-shop.example";
				i.putExtra("url", url);
				startActivity(i);

			}
		});

		// A new view starts with an empty list, so loading starts again at page 1.
		productList = new ArrayList<Deal>();
		currentPage = 1;
		fullyLoaded = false;
		lv = (ListView) view.findViewById(R.id.prodlist);

		adapter = new SavedListingAdapter(getActivity(), productList,this);
		lv.setAdapter(adapter);
		Utils.clear(VipRewardsApplication.getBackIV());
		// onScroll and onScrollStateChanged below decide when further pages load.
		lv.setOnScrollListener(this);
		return view;
	}

	/**
	 * Runs on a worker thread: the request and parsing happen here, while list changes and totals
	 * are posted to the UI thread.
	 */
	private void getList(String url) {
		parser = new XMLParser();
		xml = parser.getXmlFromUrl(url);
		doc = parser.getDomElement(xml);
		if (doc != null) {
			nl = doc.getElementsByTagName("record");
			if (nl.getLength() > 0) {
				FragmentActivity activity = getActivity();
				if(activity!= null){
					// Rows are appended on the UI thread, so productList changes on the same
					// thread the list view reads it from.
					activity.runOnUiThread(new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								Deal d = Utils.mapSaved(parser, e);
								productList.add(d);
							}
							
							 // Compared with the literal 20, the default displayPerPage: a page of
							 // 20 may have more after it, while a page of 13 means the last page
							 // was reached.
							 if(nl.getLength() != 20){
								 fullyLoaded = true;
							 }
							
							// Totals come from the first "saved" element. An empty points or
							// amount value keeps the previous one, and the amount gets a leading
							// "$", so 12.5 shows as "$12.5".
							nl = doc.getElementsByTagName("saved");
							if (nl.getLength() > 0) {
									String pts=null,amt=null;
									Element e = (Element) nl.item(0);
									 pts = parser.getValue(e, "points");
									if (Utils.isNotEmptyOrNullString(pts))
										totalPoints = pts;
									 amt = parser.getValue(e, "amount_saved");
									if (Utils.isNotEmptyOrNullString(amt))
										totalAmount = "$" + amt;
								}
						}
								
								
							
					}));
				}
				
			}

			else {
				// The message shows only while the list view has no rows; an empty later page
				// shows nothing.
				if (totalItemCount == 0)
					Utils.showMessage("Data Does Not Exist", getActivity());
			}
		} else {
			Utils.showExitAlert(getActivity());
		}
	}

	public static void setCityName(String cityname) {
		if (textProgress != null)
			textProgress.setText(cityname + " + Km: ");
	}

	/**
	 * Only records the positions; whether to load is decided when the scroll state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount,
			int totalItemCount) {
		this.firstVisible = firstVisible;
		this.visibleCount = visibleCount;
		this.totalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView v, int s) {
		// Example: first visible 12 with 8 visible and 20 rows gives 20, the end of the list, so
		// the next page may load.
		loadedItems = firstVisible + visibleCount;
		if (loadedItems == totalItemCount) {

			// Nothing loads once fullyLoaded; otherwise a task starts only if none is loading and
			// the previous task has finished or there was none.
			if(fullyLoaded){}
				
			else if (!isloading && ((task != null
			
					&& task.getStatus() == AsyncTask.Status.FINISHED) || task == null)) {
			task = new MyTask();
			task.execute();

		}
	}

	}

	/**
	 * Fetches one further page in the background, then restores the scroll position and stops
	 * paging when no rows were added.
	 */
	private class MyTask extends AsyncTask<Void, Void, Void> {
		int currentPosition;
		@Override
		protected void onPreExecute() {
			pd = Utils.showProgressDialog(getActivity(), "",
					"Please wait..", true, false, pd);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Raised before the request, so the first scroll to the end asks for page 2.
			currentPage++;
			isloading = true;
			// Remembered so onPostExecute can return the list to the row the member was viewing.
			currentPosition=lv.getLastVisiblePosition();
			callServer(currentPage);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The member has left the list: its rows and messages have nowhere to show.
			if (getActivity() == null) {
				return;
			}
			lv.setSelection(currentPosition);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					Utils.dismissProgressDialog(getActivity(),
							pd);
				}
			});
			isloading = false;
			// An adapter count equal to loadedItems, the value taken when this task was started,
			// counts as no new rows; paging then ends by removing the scroll listener.
			if (adapter.getCount() == loadedItems) {
				applicationContext.setSearchingFlag(false);
				lv.setOnScrollListener(null);
				Toast.makeText(getActivity(), "End Of List Reached",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Shows msg as the title of a dialog whose Ok and Cancel buttons both just close it.
	 */
	public void showGeneralAlert(String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());

		// Setting Dialog Title
		alertDialog.setTitle(msg);

		// Setting Positive "Ok" Btn
		alertDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Setting Negative "Cancel" Btn
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Dialog
		alertDialog.show();
	}

	/**
	 * Replaces this fragment with a new SavedList, which starts again from page 1 with an empty
	 * list; the replaced one stays on the back stack.
	 */
	public void refreshData() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					Fragment p = new SavedList();
					ft.replace(R.id.realtabcontent, p);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}
			}));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This fragment's run method loads page 1 on the new thread.
		Thread thread = new Thread(this);
		pd = Utils
				.showProgressDialog(getActivity(), "",
						"Loading Please Wait...", true, false, pd);
		 thread.start();
		// Also dismisses the BaseActivity progress dialog if one is set.
		if(BaseActivity.myPd_ring!=null)
			Utils.dismissProgressDialog(getActivity(), BaseActivity.myPd_ring);	
	}
	
	public void run() {
		callServer(currentPage);

	}
	/**
	 * The parameter shadows the field; MyTask passes the page number it has already raised.
	 */
	private void callServer(int currentPage)
	{
		String baseListingUrl = Utils.getUrlFor("Customer_List.asp")
				+ Utils.getURLParamAfterEncoding("P4",
						applicationContext.getApiKey())
				+ Utils.getURLParamAfterEncoding("PageSize",
						displayPerPage + "")
				+ Utils.getURLParamAfterEncoding("PageNo", currentPage + "");
		getList(baseListingUrl);
		// Sent after getList returns, also when the page was empty or no document was parsed, so
		// the dialog is dismissed in those cases too.
		handler.sendEmptyMessage(0);
		
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The totals show the last non-empty values read from any page.
			cashSaved.setText(totalAmount);
			pointsSaved.setText(totalPoints);
			Utils.dismissProgressDialog(getActivity(), pd);
			adapter.notifyDataSetChanged();
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the dialog when the fragment pauses, so a page still loading does not leave it
		// on screen.
		Utils.dismissProgressDialog(getActivity(), pd);
	}
}
