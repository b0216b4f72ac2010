/*
 * Shared base for fragments that load merchant deals near the user's location from the
 * Merchant.asp service and show them through a subclass's adapter. Each load runs run() on a
 * background thread. There makeServerCall builds the query from the shared applicationContext
 * (location, filter, category, distance, search text), parses the XML and posts the new deals to
 * the UI thread. On that thread merchantList is replaced in place and notifyAdapterChange is
 * called. A response with no records makes the load step the filter from Local to Online to All
 * through the radio buttons, and each step starts a fresh load.
 */
package com.application.viprewards.merchant;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.BeaconRespondableFragment;
import com.application.viprewards.ListItemClickListener;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.beacon.WebViewFragment;
import com.application.viprewards.data.Deal;
import com.application.viprewards.util.ClearableEditText;
import com.application.viprewards.util.SegmentedGroup;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class MerchantBase extends BeaconRespondableFragment implements Runnable,RadioGroup.OnCheckedChangeListener,ListItemClickListener {
	
	/**
	 * The subclass must create this list before any load finishes. It is changed only on the UI
	 * thread, by clear and addAll, so adapters holding the same list see the changes.
	 */
	protected List<Deal> merchantList;
	
	protected  ProgressDialog pd;
	protected TextView distance;
	protected SegmentedGroup filters ;
	/**
	 * Optional list choice; when set, it is sent as the choice parameter.
	 */
	protected String choice;
	/**
	 * Current filter label (Local, Online or All), set from the checked radio button.
	 * loadOtherType uses it to pick the next filter.
	 */
	protected String general;
	protected ClearableEditText searchBox;
	protected RadioButton onlineButton;
	protected RadioButton localButton;
	protected RadioButton allButton;
	/**
	 * Assigned only in onViewCreated when the list starts empty. run() uses it to close the
	 * progress dialog when no fallback is needed.
	 */
	private Handler handler;
	
	/**
	 * The search text is stored, trimmed, in the shared application context. The same load as
	 * run() then starts on a new thread.
	 */
	protected void callForSearch() {
		pd = Utils.showProgressDialog(getActivity(), "", "Loading please wait..", true, false,pd);
		// For example, "coffee shop" is stored as it is; makeServerCall encodes it as "coffee+shop".
		String searchText = searchBox.getText().toString().trim();
		applicationContext.setSearchText(searchText);
		
	       new Thread(new Runnable() {
				
				@Override
				public void run() {
					MerchantBase.this.run();
					
				}
			}).start();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Only an empty list starts a load, so a fragment that already holds deals keeps them
		// without a network call.
		if (!Utils.isNotEmptyList(merchantList)) {
			pd = Utils.showProgressDialog(getActivity(), "Please wait", "Loading Deals", true, false,pd);
			// Created here on the UI thread, so the subclass's handler delivers its messages
			// there.
			handler = getHandler();
		    Thread thread = new Thread(this);
		    thread.start();
		}
	}
	
	protected abstract Handler getHandler();
	
	
	  @Override
	    public void run() {
	    	// Runs on a background thread. A true result means the query returned no records, and
	    	// the fallback reloads with another filter; otherwise the handler closes the dialog.
	    	boolean shouldLoadOtherType = makeServerCall();
	    	if (shouldLoadOtherType) {
	    		loadOtherType(pd);
	    	}else {
	    		handler.sendEmptyMessage(0);
	    	}
	    }

	  @Override
		public void accessClicked(final Deal item) {
		  FragmentActivity activity= getActivity();
			 // Fragment changes happen on the UI thread; with no activity attached, the tap is
			 // dropped.
			 if(activity!=null)
				 activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showAccessibles("accessability",item.getId());
					
				}
			});
		}

	  @Override
	    public void signClicked(final Deal item) {
	  FragmentActivity activity= getActivity();
		if(activity!=null)
			activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showAccessibles("signage",item.getId());
				
			}
		});
		}
	  
	  private void showView(Fragment activityWeb) {
		  FragmentActivity activity= getActivity();
	 	 if(activity!=null){
			    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.realtabcontent, activityWeb);
		   		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				// Added to the back stack so that back returns to this screen.
				ft.addToBackStack(null);
				ft.commit();
		 }
	  }
	  
	  private void showAccessibles(String accorsing, String dealId){
		     WebViewFragment activity = new WebViewFragment();
		  	 activity.setSearchKey(accorsing);
		  	 activity.setDealId(dealId);
			showView(activity);
			
		}
	    private boolean makeServerCall() {
	    	// These parameters are appended on every call; for example, progress 10 is sent as
	    	// distance "10". PageSize 100 and PageNo 1 request a single page of up to 100 records.
	    	String baseUrl = Utils.getUrlFor("Merchant.asp") + Utils.getURLParamAfterEncoding("lat", applicationContext.getLatitude()) 
	    			 + Utils.getURLParamAfterEncoding("long",applicationContext.getLongtitude())
	    	        + Utils.getURLParamAfterEncoding("General", applicationContext.getGeneral())
	    	        + Utils.getURLParamAfterEncoding("Category", applicationContext.getCategoryName())
	    	        + Utils.getURLParamAfterEncoding("primary_id", applicationContext.getApiKey())
	    	        + Utils.getURLParamAfterEncoding("distance", "" + applicationContext.getProgress())
	    	        + Utils.getURLParamAfterEncoding("Merchant_Name", getMerchantName())
	    	        + Utils.getURLParamAfterEncoding("PageSize", "100")
	    	        + Utils.getURLParamAfterEncoding("PageNo", "1");
	    	
	    	// choice and searchkey are added only when set. A search saved in the shared context
	    	// therefore goes into every later load until it is changed.
	    	if (Utils.isNotEmptyOrNullString(getChoice())) {
	    		baseUrl += Utils.getURLParamAfterEncoding("choice", getChoice());
			}
	    	
	    	if( Utils.isNotEmptyOrNullString(applicationContext.getSearchText())){
	    		baseUrl += Utils.getURLParamAfterEncoding("searchkey", applicationContext.getSearchText());
	    	}
	    	
	    	XMLParser parser = new XMLParser();
	        String xml = parser.getXmlFromUrl(baseUrl);
	        Document doc = parser.getDomElement(xml);
	        boolean shouldTryOtherType = false;
	    
	        // When parsing gives no document, the exit alert is shown and false is returned, so
	        // run() still sends the message that closes the dialog.
	        if (doc != null) {
	            NodeList nl = doc.getElementsByTagName("record");
	            final List<Deal> newList = new ArrayList<Deal>();
	            
	            if (nl.getLength() > 0) {
	            for (int i = 0; i < nl.getLength(); i++) {
	                Element e = (Element) nl.item(i);
	                Deal d = Utils.mapDeal(parser, e);
	                newList.add(d);
	            }
	            // The list is built off the UI thread and only swapped in on it, so the adapter
	            // never sees a half-filled list. With no activity attached, the results are
	            // discarded.
	            FragmentActivity activity=getActivity();
	            if(activity!=null)
	            activity.runOnUiThread(new Thread(new Runnable() {
					
					@Override
					public void run() {
						merchantList.clear();
						merchantList.addAll(newList);
						notifyAdapterChange();
					}
				}));
	        	}else if (newList.size() < 1) {
	        		// Reached only when there are no records, because newList is still empty then.
	        		// A valid but empty response therefore triggers the filter fallback.
	        		shouldTryOtherType = true;
				}
	        }else {
	        	Utils.showExitAlert(getActivity());
			}
	        return shouldTryOtherType;
	    }
	    
	    protected abstract void notifyAdapterChange();
	    protected abstract String getMerchantName();
	    
		public String getChoice() {
			return choice;
		}

		public void setChoice(String choice) {
			this.choice = choice;
		}

		/**
		 * Moves the filter one step along: Local checks Online, Online checks All, and All or any
		 * other value shows a no-data message. Checking a button goes through onCheckedChanged,
		 * which sets general and starts a new load. An empty Local result can therefore lead to up
		 * to two more requests.
		 */
		private void loadOtherType(final ProgressDialog pd) {
			FragmentActivity activity=getActivity();
			if(activity!=null)
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if ("Local".equalsIgnoreCase(general)) {
						onlineButton.setChecked(true);
					}else if ("Online".equalsIgnoreCase(general)) {
						allButton.setChecked(true);
					}else 
						Utils.showMessage("Data Does Not Exist", getActivity());
					Utils.dismissProgressDialog(getActivity(), pd);
				}
			});
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			 // An unknown id leaves general unchanged, but the shared context is still set and a
			 // reload still starts.
			 switch (checkedId) {
			  case R.id.local:
				general = "Local";
				
			    break;
			  case R.id.online:
				  general = "Online";
			    break;
			  case R.id.platinum:
				  general = "All";
			    break;
			  default:
				    break;
			 }
			applicationContext.setGeneral(general);
			clearAndLoadWithCurr();
		}

		/**
		 * Reloads for the current filter. With text in the search box it goes through
		 * callForSearch, which saves that text. Otherwise it reloads and leaves the saved search
		 * text as it is.
		 */
		void clearAndLoadWithCurr() {
			String searchText = searchBox.getText().toString();
			if (Utils.isNotEmptyOrNullString(searchText)) {
				callForSearch();
			}else {
				pd = Utils.showProgressDialog(getActivity(), "Please wait", "Loading Deals", true, false,pd);
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						MerchantBase.this.run();
					}
				});
			    thread.start();
			}
		}
		
	    @Override
	    public void onResume() {
	        super.onResume();
	        VipRewardsApplication.activityResumed();
		   ApplicationContext.getInstance().setForegroundActivity(getActivity());
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        // Closes any open dialog so that it is not left showing while the fragment is paused.
	        Utils.dismissProgressDialog(getActivity(), pd);
	    }
	    
	    
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    }
}
