/*
 * Shows a paged list of mail messages that are fetched as XML from the server and appended to one
 * shared list as the user scrolls. onViewCreated starts a thread that runs run(), which loads page
 * 1 through makeServerCall and getList. getList fetches and parses on the calling thread, then
 * posts the record mapping to the UI thread. Reaching the bottom of the list starts MyTask, which
 * requests the next page until a short page sets fullyLoaded. Tapping a row replaces the tab
 * content with a MessageDetail for that message.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class MessageList extends BeaconRespondableFragment implements
		AbsListView.OnScrollListener, Runnable {

	ActionBar actionBar;
	ActionBar.Tab tab;
	String baseListingUrl, searchUrl,baseUrl,seekBarUrl;
	/**
	 * This is the same list instance handed to the adapter, so records that getList appends appear
	 * once notifyDataSetChanged runs.
	 */
	java.util.List<com.application.viprewards.data.Message> mailList;
	String city;
	private static TextView textProgress;
	NodeList nl;
	static final String KEY_MAIL_ID = "id";
	static final String KEY_SUBJECT = "subject";
	static final String KEY_UNREAD = "unread";
	static final String KEY_SENT_DATE= "date";
	static final String KEY_ROOT = "Mail";
	private ListView lv;
	XMLParser parser;
	String xml;
	MessageListingAdapter adapter;
	Document doc;
	private MyTask task;
	/**
	 * True while MyTask's background fetch runs, so onScrollStateChanged does not queue a second
	 * page request.
	 */
	private boolean isloading = false;
	PropertyReader reader;
	private Fragment mFragment;
	/**
	 * One dialog reference is shared by the first load, row clicks and paging, and each show call
	 * receives the previous dialog.
	 */
	private ProgressDialog pd;
	Button headingBtn = null;
	EditText searchBox = null;
	int textlength = 0;
	List<HashMap<String, String>> array_sort = new ArrayList<HashMap<String, String>>();

	@Override
	public void onResume()
	{
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(this.getActivity());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Utils.dismissProgressDialog(this.getActivity(), pd);
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this.getActivity()));
		
		View view = inflater.inflate(R.layout.activity_message_listing,
				container, false);
		
		if (Build.VERSION.SDK_INT > 9) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }
		
		reader = PropertyReader.getInstance();
		baseUrl = reader.getProperties("BaseUrl");
		this.applicationContext = ApplicationContext.getInstance();
		lv = (ListView) view.findViewById(R.id.msglist);

		try {
			mailList = new ArrayList<com.application.viprewards.data.Message>();
			adapter = new MessageListingAdapter(this.getActivity(), mailList);
			lv.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		lv.setOnScrollListener(this);

		// Click event for single list row
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The message is read from the adapter at the moment of the click, before any
				// background work starts.
				final com.application.viprewards.data.Message item = (com.application.viprewards.data.Message) lv
						.getAdapter().getItem(position);

				applicationContext.setCurrentActivity("MessageList");
				pd = Utils.showProgressDialog(MessageList.this.getActivity(),
						"", "Loading please wait..", true, false, pd);

				// The worker thread only posts the fragment swap to the UI thread, then dismisses
				// the dialog without waiting for that swap to run.
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {

							FragmentActivity activity = MessageList.this
									.getActivity();
							if (activity != null) {
								activity.runOnUiThread(new Thread(
										new Runnable() {
											@Override
											public void run() {
												// The list is replaced in realtabcontent, and the
												// back-stack entry lets Back return to it.
												FragmentTransaction ft = MessageList.this
														.getFragmentManager()
														.beginTransaction();
												MessageDetail productDetailActivity = new MessageDetail();
												productDetailActivity
														.setMessage(item);

												final Fragment p = productDetailActivity;
												ft.replace(R.id.realtabcontent,p);
												ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
												ft.addToBackStack(null);
												ft.commit();
											}
										}));
							}
						} catch (Exception e) {
							System.out.println(e);
						}
						Utils.dismissProgressDialog(MessageList.this
								.getActivity(), pd);
					}
				}).start();

			}

		});
		
		Utils.clear(VipRewardsApplication.getBackIV());
		
		return view;
	}
	
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Blocks on the network fetch, so it must run off the UI thread; only the mapping of records
	 * into mailList is posted to the UI thread.
	 */
	private void getList(String url) {

		parser = new XMLParser();
		xml = parser.getXmlFromUrl(url); //Listing
		doc = parser.getDomElement(xml);
		System.out.println(url);
		if(doc!= null){
			FragmentActivity activity = this.getActivity();
			if (activity != null)
				activity.runOnUiThread(new Thread(new Runnable() {
					@Override
					public void run() {
						
						// Each "record" element becomes one Message through Utils.mapMessage.
						nl = doc.getElementsByTagName("record");
						
						if (nl.getLength()>0){
							for (int i = 0; i < nl.getLength(); i++) {
							
							Element e = (Element) nl.item(i);
							com.application.viprewards.data.Message d = Utils.mapMessage(parser, e);
							mailList.add(d);
							
							}
							// The page size is 20, so a page of 13 records marks the end. A page
							// of exactly 20 keeps paging on. A later empty page goes to the else
							// branch and leaves fullyLoaded false.
							if(nl.getLength()!=20){								//On last load if size is not twenty
								fullyLoaded = true;
							}
						}else{
							// The "no data" message is shown only when the list was empty at the
							// last scroll callback, which means the first page returned nothing.
							if(totalItemCount == 0)
							Utils.showMessage("Data Does Not Exist",
									MessageList.this.getActivity());
						}
					}
				}));
			System.out.println("productList size after loading" + mailList.size());
		}else
			Utils.showExitAlert(MessageList.this.getActivity());
	}

	public static void setCityName(String cityname) {

		// Does nothing while textProgress is null.
		if (textProgress != null) {
			textProgress.setText(cityname + " + Km: ");
		}
	}

	

	private int firstVisible = 0;
	private int visibleCount = 0;
	private int totalItemCount = 0;
	int loadedItems = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount,
			int totalItemCount) {

		// Only caches the scroll figures for onScrollStateChanged to use.
		this.firstVisible = firstVisible;
		this.visibleCount = visibleCount;
		this.totalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// For example, a first visible row of 10 with 10 visible rows and 20 in total gives 20 ==
		// 20, so the bottom is reached.
		loadedItems = firstVisible + visibleCount;
		if (loadedItems == totalItemCount) {

			if (!fullyLoaded) {

				if (isloading == false) {

					// && binds tighter than ||, so a new task starts when the old task has
					// finished or none exists yet.
					if (task != null
							&& task.getStatus() == AsyncTask.Status.FINISHED
							|| task == null) {
						task = new MyTask();
						task.execute();

					}
				}

			}

		}

	}

	private boolean fullyLoaded;
	public int currentPage = 1;
	/**
	 * This value is sent as PageSize, while getList compares each page against a literal 20.
	 */
	public int displayPerPage = 20;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The dialog stays up until the handler's message after page 1 is loaded.
		pd = Utils.showProgressDialog(this.getActivity(), "",
				"Loading Please Wait...", true, false, pd);
		Thread thread = new Thread(this);
		thread.start();
		if (BaseActivity.myPd_ring != null) {
			Utils.dismissProgressDialog(this.getActivity(), BaseActivity.myPd_ring);
		}
	}

	@Override
	public void run() {
		
		makeServerCall(currentPage);
	}
	
	private class MyTask extends AsyncTask<Void, Void, Void> {

		int currentPosition;

		@Override
		protected void onPreExecute() {

			pd = Utils.showProgressDialog(MessageList.this
					.getActivity(), "", "Please wait..", true, false, MessageList.this.pd);

		}

		@Override
		protected Void doInBackground(Void... unused) {

			// The page is advanced before the request, so the first scroll load after page 1
			// fetches page 2.
			currentPage++;
			isloading = true;
			// The last visible position is saved so that onPostExecute can scroll back to it after
			// the list grows.
			currentPosition = lv.getLastVisiblePosition();

			makeServerCall(currentPage);

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			lv.setSelection(currentPosition);
			isloading = false;
			// If the adapter count still equals the count seen at the scroll, the page added no
			// rows. Paging then stops by removing the scroll listener.
			if (adapter.getCount() == loadedItems) {
			
				applicationContext.setSearchingFlag(false);
				lv.setOnScrollListener(null);
			}
			
			FragmentActivity activity = MessageList.this.getActivity();
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						Utils.dismissProgressDialog(MessageList.this.getActivity(), MessageList.this.pd);
					}
				});
		}
	}

	private void makeServerCall(int currentPage) {
		// Builds message.asp with the API key as P4, PageSize and PageNo, each added through
		// Utils.getURLParamAfterEncoding.
		String baseListingUrl = Utils.getUrlFor("message.asp")
				+ Utils.getURLParamAfterEncoding("P4", applicationContext.getApiKey())
				+ Utils.getURLParamAfterEncoding("PageSize", ""+ displayPerPage)
				+ Utils.getURLParamAfterEncoding("PageNo", ""+ currentPage);
		getList(baseListingUrl);

		// This is queued after getList posts its append, so when both run on the main thread's
		// queue, the rows exist before notifyDataSetChanged.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Runs on the thread that created the fragment: it dismisses the shared dialog and refreshes
	 * the list after each server call.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
				Utils.dismissProgressDialog(MessageList.this.getActivity(), MessageList.this.pd);
				adapter.notifyDataSetChanged();
			

		}
	};

}
