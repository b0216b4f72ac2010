/*
 * Shows the deal categories available near the user's location. When the view is created, the
 * fragment runs itself on a worker thread: run fetches deals.asp with Category=Yes plus lat, long
 * and distance, parses the XML records into categoryList on the UI thread, and then signals a
 * Handler that closes the shared progress dialog. The seek bar sets a 0–50 mile distance in the
 * ApplicationContext singleton, and releasing it reloads the list. Choosing a category, or
 * submitting search text, stores that choice in ApplicationContext and replaces realtabcontent
 * with MerchantGridView. The bullseye icon opens SearchActivity. The dialog field pd and
 * ApplicationContext are shared by all of these paths.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.viprewards.map.CityListView;
import com.application.viprewards.merchant.MerchantGridView;
import com.application.viprewards.util.ClearableEditText;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HomeActivity extends Fragment
		implements SeekBar.OnSeekBarChangeListener,Runnable {
	
	String searchText;
	String city = null;
	 
	// XMLParser class  
	XMLParser parser ;
	Document doc ;  
	/**
	 * Backing list owned by the adapter. It is cleared and refilled only inside the UI-thread
	 * runnable in getCategoryList.
	 */
	ArrayList<HashMap<String, String>> categoryList;  
	// All static variables , xml URL
    static String URL = null;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000L;
    private static final long MIN_TIME_BW_UPDATES = 3600000L;
    static TextView location;
    ActionBar actionBar;
    ActionBar.Tab tab;
    ApplicationContext applicationContext;
    private SeekBar bar;
	private TextView locationText ;
	/**
	 * Static and shared across instances; onProgressChanged, onStopTrackingTouch, onResume and
	 * onCreateView all write the distance label through it.
	 */
	private static TextView textProgress;
	private boolean fromFirstActivity;
	private LinearLayout layout;
	String url;
	String xml;
	/**
	 * One dialog reference reused by every loader in this fragment; each show stores the instance
	 * Utils returns, and the Handler, the worker threads and onPause dismiss it.
	 */
	ProgressDialog pd;
	CategoryListingAdapter adapter;
	ListView lv;
    // XML node keys 
    static final String KEY_ROOT = "recordset";
    /**
     * Each <record> element becomes one row; its Category and Total children are copied into that
     * row's map.
     */
    static final String KEY_CATEGORY = "record"; 
    static final String KEY_NAME = "Category";
    static final String KEY_COUNT = "Total";
    static final String KEY_CATEGORY_ID = "Total";
    ImageButton searchButton= null;
    ClearableEditText searchBox = null;
	
    
    TextView img;
    ImageView add_deal;
    
	@Override   
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		   
		 Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));  
		 View view =  inflater.inflate(R.layout.activity_home, container, false);
		 
		 if (android.os.Build.VERSION.SDK_INT > 9) {
		        StrictMode.ThreadPolicy policy =   
		        new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        StrictMode.setThreadPolicy(policy);        
	     }
		 
	     PropertyReader.getInstance();  
	     applicationContext = ApplicationContext.getInstance();  
	     // Clears any earlier search text in the shared context, so the category list below is not
	     // tied to a previous search.
	     applicationContext.setSearchText("");
	     Utils.clear(VipRewardsApplication.getBackIV());
	     
	     // Taps on the bullseye icon go through DebouncedOnClickListener with a 5000 ms interval
	     // before a SearchTask is started.
	     VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000L) {
					@Override
					public void onDebouncedClick(View v) {
						
						SearchTask md = new SearchTask();
				        md.execute();
								
				     }
						}) ;

		 VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.bullseye);
		 searchBox = (ClearableEditText)view.findViewById(R.id.searchComponent);
		 searchBox.setHint("Search all categories");
		 searchBox.setOnEditorActionListener(
		         new TextView.OnEditorActionListener() {
		             @Override
		             public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
		                     // Identifier of the action. This will be either the identifier you supplied,
		                     // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
		                 boolean handled = false;    
		                 // Only the IME search action is handled here; other actions return false,
		                 // so the default handling still runs.
		                 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		                    if (Utils.isNotEmptyString(searchBox.getText().toString())){
		                    	callForSearch();
			                	
		                    }else{
			                	Toast.makeText(getContext(), "You need to enter a text to search.", Toast.LENGTH_SHORT).show();

		                    }
		                    // The action is consumed even when the box is empty, so the toast is
		                    // the only effect in that case.
		                    handled = true;

		                 }
		                 return handled;
		                 }
		         });

		 bar = (SeekBar) view.findViewById(R.id.seekBar1);
		 // Restores the saved distance, and a value of 0 or less falls back to 10. setMax(50) runs
		 // after this, so a saved value above 50 (for example 60) ends up as 50.
		 bar.setProgress(applicationContext.getProgress()>0 ? applicationContext.getProgress(): 10);
		 bar.setMax(50);    
		 // Store the initial distance in the application context
		 applicationContext.setProgress(bar.getProgress(), getActivity());
		 bar.setOnSeekBarChangeListener(this);
		 
		 city  = applicationContext.getCurrentCityName();
		 locationText = (TextView) view.findViewById(R.id.location); 
		 textProgress = (TextView) view.findViewById(R.id.textViewProgress);
		 textProgress.setText("    "+applicationContext.getProgress()+" miles from My Location ");
		 locationText.setText("   "+applicationContext.getCurrentCityName());
		 
		 lv = (ListView)view.findViewById(R.id.ListView01);         
		 
		 categoryList = new ArrayList<HashMap<String, String>>();
	        adapter=new CategoryListingAdapter(getActivity(), categoryList);
	        lv.setAdapter(adapter);
	        
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                	@Override
	        	public void onItemClick( android.widget.AdapterView<?> parent, View view, int position, long id) {
	        		listSelectionProcessing(position);
                }  
                });
           layout = (LinearLayout)view.findViewById(R.id.outermost);

           onTapOutsideBehaviour(layout);                    
		return view;
	}

	private void onTapOutsideBehaviour(View view){
		// The outer layout is not a ClearableEditText, so the listener is attached. Returning
		// false lets the touch continue to the views underneath.
		if (!(view instanceof ClearableEditText)) {
		    view.setOnTouchListener(new View.OnTouchListener() {
		        public boolean onTouch(View v, MotionEvent event) {
		        	hideSoftKeyboard(getActivity());
		            return false;
		        }
		    });
		}

	//If a layout view container(usually one that wraps your entire application layout) 
	//is present then one doesn't have to iterate through all the views.
		
	}
	
	/**
	 * The window token comes from the focused view, so when nothing has focus the keyboard is left
	 * alone.
	 */
	private static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	            Activity.INPUT_METHOD_SERVICE);
	    if (inputMethodManager != null && activity.getCurrentFocus() != null){
		    inputMethodManager.hideSoftInputFromWindow(
		            activity.getCurrentFocus().getWindowToken(), 0);
	    }

	}

	/**
	 * Stores the typed text as the search, clears the category (name "", id "-1") and opens
	 * MerchantGridView marked "Local". The worker thread only updates the context; the fragment
	 * transaction is posted to the UI thread.
	 */
	private void callForSearch(){
		
		pd =Utils.showProgressDialog(getActivity(),"","Loading Please Wait...",true,false,pd);
		  
			Thread thread = new Thread( new Runnable(){

				@Override
				public void run() {
					try{
						String searchText = searchBox.getText().toString();
						applicationContext.setSearchText(searchText);
						applicationContext.setCategoryName("");
						applicationContext.setCategoryId("-1");
						Activity activity = getActivity();
						if(activity!=null){
		                       activity.runOnUiThread(new Runnable(){
	                           public void run(){
			                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
												Fragment p = new MerchantGridView();
												applicationContext.setGeneralDeal("Local");//Indicating the list coming from locals
												ft.replace(R.id.realtabcontent, p);
												ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
												ft.addToBackStack(null);
												ft.commit();
	                            }

				           });
					    }

					}catch(Exception e){
						
					}
			     Utils.dismissProgressDialog(getActivity(),pd);
				}
			});
			thread.start();   
		
 }

	/**
	 * Opens AddDealActivity in realtabcontent with a fade, adds it to the back stack, and closes
	 * the dialog after the commit.
	 */
	public void doBackup(){				
		pd =Utils.showProgressDialog(getActivity(),"","Loading Please Wait...",true,false,pd);

		Activity activity = getActivity();
                 activity.runOnUiThread(new Runnable(){

				       public void run(){

				           FragmentTransaction ft = getFragmentManager().beginTransaction();
				           Fragment p = new AddDealActivity();
				           ft.replace(R.id.realtabcontent, p);
				           ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				          
				           ft.addToBackStack(null); 
				           ft.commit();
				           Utils.dismissProgressDialog(getActivity(),pd);
		             }

    	});
	} 
	
	/**
	 * Called only from worker threads (run and getListForDistance) because it blocks on the
	 * network fetch. The distance parameter is the stored progress as text; for example, 25 is
	 * sent as "25".
	 */
	private void getCategoryList() {
	     parser = new XMLParser();
	     URL =  Utils.getUrlFor("deals.asp")+Utils.getURLParamAfterEncoding("Category","Yes")+
	    	 		Utils.getURLParamAfterEncoding("lat",applicationContext.getLatitude())+
	    	 		Utils.getURLParamAfterEncoding("long",applicationContext.getLongtitude())+
	    	 		Utils.getURLParamAfterEncoding("distance",applicationContext.getProgress()+"");
		 xml = parser.getXmlFromUrl(URL); 
		 doc = parser.getDomElement(xml); 
		 // A null document, whether from a failed fetch or a failed parse, leads to the exit alert
		 // instead of a list update.
		 if (doc!=null) {
			 Activity activity = getActivity();
				if(activity!=null){
	                activity.runOnUiThread(new Thread( new Runnable() { 
					
			              public void run() {
						
				            // Clearing before refilling makes each reload replace the rows rather
				            // than append to them. Doing both on the UI thread keeps the adapter's
				            // list from changing on another thread.
				            categoryList.clear();
				            NodeList nl = doc.getElementsByTagName(KEY_CATEGORY);
				            if (nl.getLength()>0) {
					          fillCategories(nl);
				           } else {
				        	  Utils.showMessage("Data Does Not Exist",HomeActivity.this.getActivity());
				           }
				           // Runs in both branches, so when there are no records the list view is
				           // emptied as well.
				           adapter.notifyDataSetChanged();
			                }
			 }));
			}
		} else {
			Utils.showExitAlert(getActivity());
		}
						
	}
	
	/**
	 * Creates one map per record in document order, keyed by the tag names used as KEY_ constants.
	 */
	private void fillCategories(NodeList nl) {
        for (int i = 0; i < nl.getLength(); i++) {
        	// creating new HashMap
            HashMap<String, String> map = new HashMap<String, String>();
              Element e = (Element) nl.item(i);
            // adding each child node to HashMap key => value
            map.put(KEY_COUNT, parser.getValue(e, KEY_COUNT));
            map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
            map.put(KEY_COUNT, parser.getValue(e, KEY_COUNT));
            // adding HashList to ArrayList
            categoryList.add(map);
        }        
}
	
	/**
	 * Snaps the value down to a multiple of 5 up to 25 (23 becomes 20) and to 25 above that (37
	 * becomes 25; 50 stays 50). The label, however, shows the value stored in ApplicationContext,
	 * which changes only in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(progress>=0 && progress<=25){
			progress= ((progress / 5)*5);            
	        }
        if(progress>25 && progress<=50){
			progress= ((progress / 25)*25);                 
	        }
        
           textProgress.setText("    "+applicationContext.getProgress()+" miles from My Location ");
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The secondary progress marks the last distance that was committed and loaded.
		seekBar.setSecondaryProgress(seekBar.getProgress());
		applicationContext = ApplicationContext.getInstance();		
		applicationContext.setProgress(seekBar.getProgress(), getActivity());
		textProgress.setText("    "+applicationContext.getProgress()+" miles from My Location ");
		locationText.setText("   "+applicationContext.getCurrentCityName());
		// Reloads the categories for the new distance; the dialog is closed through the Handler
		// when loading finishes.
		getListForDistance();
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment, so handleMessage runs there.
	 * The workers send an empty message after loading to close pd.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Utils.dismissProgressDialog(getActivity(),pd);
		}
	};
	
	/**
	 * position indexes the adapter. The row's Category value becomes the category name and its
	 * Total value the category id, and the search text is set to null so the grid filters by
	 * category.
	 */
	private void listSelectionProcessing(final int position){	
		pd =Utils.showProgressDialog(getActivity(),"","Loading Please Wait...",true,false,pd);
			Thread thread = new Thread( new Runnable(){

				@Override
				public void run() {
					try{
					    lv.getSelectedItem();
					    
					    HashMap<String, String> item = (HashMap<String, String>) lv.getAdapter().getItem(position);
					    
					    applicationContext.setSearchText(null);
					    applicationContext.setCategoryName(item.get(KEY_NAME));
					    applicationContext.setCategoryId(item.get(KEY_COUNT));
					    Activity activity = getActivity();
						if(activity!=null){
		                       activity.runOnUiThread(new Runnable(){
	                           public void run(){
			                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
												Fragment p = new MerchantGridView();
												applicationContext.setGeneral("Local");
												ft.replace(R.id.realtabcontent, p);
												ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
												ft.addToBackStack(null); 
												ft.commit();

	                            }

				           });
					    }

					}catch(Exception e){
					}
			     Utils.dismissProgressDialog(getActivity(),pd);
				}
			});
			thread.start();   
	    
	}
	
	/**
	 * Same work as run, but triggered when the seek bar is released.
	 */
	private void getListForDistance() {	
		pd =Utils.showProgressDialog(getActivity(),"","Loading Please Wait...",true,false,pd);
		Thread thread = new Thread( new Runnable(){

			@Override
			public void run() {
				getCategoryList();
			    handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
	
	@Override  
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Dialogs left open by BaseActivity or CityListView, which are held in static fields, are
		// closed before this fragment shows its own.
		if (BaseActivity.myPd_ring != null) {
			Utils.dismissProgressDialog(getActivity(), BaseActivity.myPd_ring);
		}
		
		if (CityListView.myPd_ring != null) {
			Utils.dismissProgressDialog(getActivity(), CityListView.myPd_ring);
		}
		pd =Utils.showProgressDialog(getActivity(),"","Loading Please Wait...",true,false,pd);
		// Starts run below on a new thread, with this fragment as the Runnable.
		Thread thread = new Thread(this);
		thread.start();		
	}
	
	@Override
	public void run(){
		getCategoryList();
	    handler.sendEmptyMessage(0);		
	}
		
	@Override
	public void onPause() {
		// The dialog is closed before the fragment pauses so it does not stay on screen over
		// another view.
		Utils.dismissProgressDialog(getActivity(),pd); 

		super.onPause();
	}
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ApplicationContext applicationContext = ApplicationContext.getInstance();
        applicationContext.getInstance().setForegroundActivity(getActivity());
		if(textProgress!=null && applicationContext.getCurrentCityName()==null ||
			applicationContext.getCurrentCityName()=="")
			textProgress.setText("    "+applicationContext.getProgress()+" miles from My Location ");
	}
	
	 /**
	  * Set by callers; nothing in this fragment reads the flag.
	  */
	 public void setFromFirstActivity(boolean fromFirstActivity) {
	        this.fromFirstActivity = fromFirstActivity;
	    }
	 
	 public boolean isFromFirstActivity() {
	        return fromFirstActivity;
	    }
	
	/**
	 * Shows pd before running and closes it afterwards, both on the UI thread. doInBackground only
	 * posts the fragment transaction to the UI thread.
	 */
	private class SearchTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Activity activity = getActivity();
			if(activity!=null){
			activity.runOnUiThread(new Thread( new Runnable(){           
	                      public void run() {
	                    
	                       // Adds SearchActivity under the tag "fragment" and puts it on the back
	                       // stack, so Back returns to the categories.
	                       getFragmentManager().beginTransaction().
				        	replace(R.id.realtabcontent, new SearchActivity(),"fragment")
					        .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
			
			}
		}));
		}
			return null;
		}

		protected void onPostExecute(Void result){
			 Utils.dismissProgressDialog(getActivity(),pd);
		}
		
		protected void onPreExecute(){
			 pd =Utils.showProgressDialog(getActivity(),"","Loading Please Wait...",true,false,pd);
		}
   }
}
