/*
 * Shows the merchant deals of the current category as a grid, with Local, Online and All filters,
 * a search box and a distance line, and handles navigation away from it. It supplies
 * MerchantBase's hooks: its own list and GridViewCellAdapter, a handler that closes the progress
 * dialog, adapter refresh, and "All" as the merchant name. Tapping a cell opens MerchantList with
 * the same choice. Tapping an accessibility icon stores the deal in the shared ApplicationContext
 * and opens ProductListingActivity.
 */
package com.application.viprewards.merchant;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.ProductListingActivity;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.data.Deal;
import com.application.viprewards.util.ClearableEditText;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.SegmentedGroup;
import com.application.viprewards.util.Utils;

import java.util.ArrayList;

public class MerchantGridView extends MerchantBase {
	
	private GridViewCellAdapter adapter;
	private TextView gridHeader;
	
	

	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the process-wide default handler for uncaught exceptions, so it also covers the
		// background load threads.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		View view = inflater.inflate(R.layout.merchant_grid, container, false);
	
		 // permitAll lifts StrictMode checks for the calling thread (here the UI thread), so disk
		 // and network work there is not flagged.
		 if (Build.VERSION.SDK_INT > 9) {
		        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        StrictMode.setThreadPolicy(policy);
		      }
		
		final GridView gridView = (GridView) view.findViewById(R.id.gridView1);
		// A fresh empty list on each view creation, so onViewCreated finds it empty and starts a
		// load.
		merchantList = new ArrayList<Deal>();
		adapter = new GridViewCellAdapter(getActivity(), merchantList,this);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Deal item = (Deal) gridView.getAdapter().getItem(position);
				// The tapped title is saved in the shared context as the brand name before the
				// MerchantList fragment opens.
				applicationContext.setBrandName(item.getTitle());
				FragmentActivity activity= getActivity();
				 if(activity!=null)
					 activity.runOnUiThread(new Thread(new Runnable() {
						
						@Override
						public void run() {
						    FragmentTransaction ft = getFragmentManager().beginTransaction();
						    MerchantList merchantListFragment = new MerchantList();
							merchantListFragment.setChoice(getChoice());
							Fragment p = merchantListFragment;
						    ft.replace(R.id.realtabcontent, p);
						    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack(null);
							ft.commit();
							// Also closes any progress dialog still showing from a load.
							Utils.dismissProgressDialog(getActivity(), pd);
							
						}
					}));
			}
		});
		
		localButton = ((RadioButton) view.findViewById(R.id.local));
		// Checked before the group listener is attached a few lines below, so this default does
		// not start a load; the first load comes from onViewCreated.
		localButton.setChecked(true);
		general = "Local";
		applicationContext.setGeneral(general);
		onlineButton = (RadioButton) view.findViewById(R.id.online);
		allButton = (RadioButton) view.findViewById(R.id.platinum);
		
		filters = ((SegmentedGroup) view.findViewById(R.id.filter));
		filters.setOnCheckedChangeListener(this);
		
		searchBox = (ClearableEditText)view.findViewById(R.id.searchComponent);
		searchBox.setHint("Search " + applicationContext.getCategoryName());
		
		gridHeader = (TextView)view.findViewById(R.id.grid_header);
		
		// Needs gridHeader, which is set just above.
		setHeaderTitle();
		distance = (TextView)view.findViewById(R.id.distance);
		// For example, city "Springfield" with progress 10 gives "    Springfield, 10 mi radius".
		distance.setText("    "+applicationContext.getCurrentCityName() + ", " +  applicationContext.getProgress()+" mi radius");
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		       
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	 boolean handled = false;
                 // Only the keyboard's search action is handled; other actions return false and
                 // fall through to default handling.
                 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	 String searchText = searchBox.getText().toString();
                	 if (Utils.isNotEmptyString(searchText)) {
                		 callForSearch();
                	 }else {
                		 Toast.makeText(getActivity(), "You need to enter a text to search.", 
                				 Toast.LENGTH_SHORT).show();
                	 }
                     handled = true;
                 }
                 return handled;
            }
        });

        Utils.clear(VipRewardsApplication.getBackIV());
		// The back icon is shared across the app, so each time this view is created it is cleared
		// and bound to this screen's fragment manager. With an empty back stack, taps do nothing.
		VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000L) {
			@Override
			public void onDebouncedClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity != null)
					activity.runOnUiThread(new Thread(new Runnable() {
						@Override
						public void run() {
							if (getFragmentManager().getBackStackEntryCount()>0) {
				        		getFragmentManager().popBackStackImmediate();
								
							}
						}
					}));
			}
		});
		VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
		return view;
	}
	
	private void setHeaderTitle() {
		// The category name is applied last and so wins: choice "people" with category "Dining"
		// shows "Dining". A non-empty choice other than the three known ones sets the header to an
		// empty string.
		if (Utils.isNotEmptyOrNullString(getChoice())) {
			String title = "";
			if ("feature".equalsIgnoreCase(getChoice())) {
				title = "Featured Merchants";
			}
			if ("people".equalsIgnoreCase(getChoice())) {
				title = "People\u2019s Choice";
			}
			if ("trending".equalsIgnoreCase(getChoice())) {
				title = "#trending";
			}
			
			gridHeader.setText(title);
		}
		
		if (Utils.isNotEmptyOrNullString(applicationContext.getCategoryName())) {
			gridHeader.setText(applicationContext.getCategoryName());
		}
		
	}
	
	 @Override
		protected Handler getHandler() {
			// The Handler is tied to the calling thread's looper. MerchantBase calls this from
			// onViewCreated on the UI thread, so the dismissal runs there for any message.
			return new Handler(){
		        @Override   
		        public void handleMessage(Message msg) {   
		        	Utils.dismissProgressDialog(getActivity(), pd);
		        }   
		    }; 
		}

	@Override
	public void merchantClicked(Deal item) {
		//NO pop up needed for this screen.
	}
	
	@Override
	public void accessClicked(Deal item) {
		// Replaces the base WebViewFragment route. Clearing the shared search text makes later
		// loads drop the searchkey parameter. The deal's address and title are stored in the
		// shared context before ProductListingActivity opens.
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		applicationContext.setGeneralDeal("accessibility");
		applicationContext.setSearchText(null);
		applicationContext.setMerchantAddress(item.getAddress());
		applicationContext.setMerchantName(item.getTitle());
		FragmentActivity activity= getActivity();
		 if(activity!=null)
			 activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    FragmentTransaction ft = getFragmentManager().beginTransaction();
			   ProductListingActivity productListingActivity = new ProductListingActivity();
			   productListingActivity.setFromBeaconResponse(false);
			   productListingActivity.setChoice(getChoice());
			   Fragment p = productListingActivity;
										
			    ft.replace(R.id.realtabcontent, p);
		   		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				ft.commit();
			}
		});
	}
	
	@Override
	protected void notifyAdapterChange() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected String getMerchantName() {
		// Sent as the Merchant_Name parameter of every load from this grid.
		return "All";
	}

	@Override
    public void onResume() {
        // MerchantBase.onResume has already marked the app as resumed and recorded the foreground
        // activity.
        super.onResume();
	   ApplicationContext.getInstance().setForegroundActivity(getActivity());
    }
	
		
}
