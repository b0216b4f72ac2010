/*
 * Shows one deal's detail screen as a fragment. onViewCreated starts a worker thread that fetches
 * the deal record into dModel, and the handler then fills the inflated view and wires its buttons.
 * Favoriting runs its own worker request and rating goes through RatingPopup; each swaps its icon
 * through a small handler that also drops the click listener. Redeeming either opens the upgrade
 * page, starts a QR scan whose result returns in onActivityResult, or asks for a location, after
 * which handler2 swaps in a redeem screen. setDeal has to come before the view is created: without
 * a deal nothing is fetched and the screen ends in the exit alert.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.viprewards.beacon.WebViewFragment;
import com.application.viprewards.data.Deal;
import com.application.viprewards.data.DealDetailModel;
import com.application.viprewards.data.GeoCords;
import com.application.viprewards.map.MyLocation;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.ImageAdapter;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;
import com.applidium.shutterbug.FetchableImageView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements Runnable so the fragment itself is the body of the loading thread, and PopupHandler
 * so RatingPopup can report back through success and failed.
 */
public class ProductDetailActivity extends BeaconRespondableFragment implements Runnable,PopupHandler{
	
	PropertyReader reader;
	private Document doc;
	DealDetailModel  dModel;
	Button share=null;
	TextView title;
	WebView description;
	ProgressDialog pd;
	/**
	 * Holds the resource id of app_id, not the string text.
	 */
	int MY_APP_ID=R.string.app_id;
    EditText searchBox =null;
	String category ;
    ActionBar.Tab tab;
	ActionBar actionBar;
	RelativeLayout.LayoutParams relativeParams ;
	RelativeLayout parent;
	RelativeLayout bottom;
	RelativeLayout middle;
	ApplicationContext applicationContext;
	String baseUrl;
	private ImageAdapter adapter;
	List<String> photoList;
	File pictureFile; 
	private String choice;
	private Deal deal;
	private boolean primaryView;
	private ImageView rating;
	private ImageView addFavourite;
	private ViewPager viewPager; 
	/**
	 * Latest fix handed over by a MyLocation callback; handler2 reads it.
	 */
	private GeoCords location;
	private Button otherlocation;
	/**
	 * Scanned code text. It is null unless a scan succeeded, or briefly holds the cancel text
	 * until displayToast clears it.
	 */
	private String qrcode;
	/**
	 * Root view inflated in onCreateView; the handler looks up every detail widget inside it.
	 */
	private View view;
	
	/**
	 * Runs after a location fix arrives and reads location, dModel and qrcode as they are at that
	 * moment. qrcode is set only on the scan path. The new screen is added to the back stack, so
	 * Back returns to this detail. Nothing opens once the member has left this detail; while the
	 * app is in the background the screen still opens and shows on return.
	 */
	private Handler handler2= new Handler(){
        public void handleMessage(Message msg) {
        	if(!isAdded()){
        		return;
        	}
        	FragmentTransaction ft = getFragmentManager().beginTransaction();
        	
        	String latitude=""+location.getLatitude();
        	String longitude=""+location.getLongitude();
        	Fragment p = null;
        	// Only the exact, case-sensitive category "Rx" gets the Rx screen; any other category,
        	// including null, gets the in-store redeem screen.
        	if("Rx".equals(dModel.getCategory())){
        		RxActivity ctrlr=new RxActivity();
        		ctrlr.setLatitude(latitude);
        		ctrlr.setLongitude(longitude);
        		ctrlr.setDeal(dModel);
        		ctrlr.setQrcode(qrcode);
        		p=ctrlr;
        	} else {        	
				InstoreRedeemActivity rdmActivity = new InstoreRedeemActivity();
				rdmActivity.setdModel(dModel);
				rdmActivity.setQrcode(qrcode);
				rdmActivity.setLatitude(latitude);
				rdmActivity.setLongitude(longitude);
				rdmActivity.setChoice(getChoice());
				// Stays 1 when the deal lists no redeem ways.
				int type =1;
				if(Utils.isNotEmptyString(dModel.getRedeemWays())){					
					String redeem = dModel.getRedeemWays();
					String tmp[]=redeem.split(",");
					// the last valid entry decides the redeem type
					for(String number:tmp){
						
						try{
							// "2,3" yields 3, and "3,7" yields 1 because an unknown value resets
							// to 1. "2, 3" yields 2, because parseInt rejects " 3" with its
							// leading space, and that entry is only logged.
							int redeemType=Integer.parseInt(number);
							if(redeemType==1){
								type=1;
							}else if(redeemType==2){
								type=2;
							}
							else if(redeemType==3){
								type=3;
							}else{
								type=1;
								}
						}catch(Exception e){
							Log.e("Error", e.getMessage());
						}
					}
				}
				rdmActivity.setType(type);
				p =rdmActivity;
        	}
        
			ft.replace(R.id.realtabcontent,p);
		    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
        }
    };
	
    /**
     * Posted from the favorite worker thread so the icon change runs on the looper of the thread
     * that built this fragment. Removing the listener stops a second add request.
     */
    private Handler updateIconFav= new Handler(){
        public void handleMessage(Message msg) {
        	addFavourite.setImageResource(R.drawable.favorite_selected_v2);
        	addFavourite.setOnClickListener(null);
        }
    };
    
    /**
     * Posted from success() after a rating goes through; clearing the listener keeps the rating
     * popup from opening again.
     */
    private Handler updateIconRate= new Handler(){
        public void handleMessage(Message msg) {
        	rating.setImageResource(R.drawable.rate_selected_v2);
        	rating.setOnClickListener(null);
        }
    };
    
	/**
	 * Runs once run() has finished loading. A null dModel means the fetch produced nothing, so
	 * only the exit alert appears. The progress dialog from onViewCreated is dismissed on both
	 * paths.
	 */
	private Handler handler= new Handler(){
        public void handleMessage(Message msg) {
        	View vi = view;
        	
        	if(dModel!=null){
    	    
        	TextView tx = (TextView)vi.findViewById(R.id.brandName);
		     	
        	tx.setText(dModel.getBrandName());
    	
    	FetchableImageView iv = (FetchableImageView)vi.findViewById(R.id.brand_image);
    	String imageUrl = dModel.getBrandImage();
    	// The brand image loads only when a URL is present; it is trimmed before being encoded for
    	// the image loader.
    	if(Utils.isNotEmptyString(imageUrl)){
			imageUrl=dModel.getBrandImage().trim();
    	
			int index=imageUrl.lastIndexOf("/");
    	    iv.setImage(Utils.getEncodedUrlForShutter(imageUrl));
    	}	
    	final TextView tx1 =(TextView) vi.findViewById(R.id.title); 
		 tx1.setText(dModel.getSummary());
		 // The shared application title becomes the brand name while this detail is shown.
		 applicationContext.setTitle(dModel.getBrandName());
		 TextView tx2 =(TextView) vi.findViewById(R.id.address); 
		 String add =Utils.getAddressFromDealDetail(dModel);
		 tx2.setText(add);
		 // Tapping the address opens the same map as the map icon.
		 tx2.setOnClickListener(new View.OnClickListener(){
	 			public void onClick(View arg0) {
	 				Utils.showMap(dModel,ProductDetailActivity.this);
	 			}
			});
	   
	    TextView tv =(TextView)vi.findViewById(R.id.title2);
	    tv.setText(dModel.getSummary());
	    
	    // This is the same title view filled above; hiding it leaves the summary visible only in
	    // title2.
	    TextView tv1 =(TextView)vi.findViewById(R.id.title);
	    tv1.setVisibility(View.GONE);
		description  =(WebView) vi.findViewById(R.id.content);
		// Both web views always get some content: empty or null text is replaced by a fixed
		// placeholder before it is wrapped as HTML.
		String contentValue ="Description Not Available";
		if(Utils.isNotEmptyOrNullString(dModel.getDescription())){
			contentValue=dModel.getDescription();
		}
	    description.loadData(Utils.getWebViewContentFor(contentValue),"text/html",null);
	    WebView tandc=(WebView)vi.findViewById(R.id.tandc);
	    contentValue = "Not Available";
	    if(Utils.isNotEmptyOrNullString(dModel.getTermsAndCond())){
	    		contentValue=dModel.getTermsAndCond();
	    }
	    
	    tandc.loadData(Utils.getWebViewContentFor(contentValue,12),"text/html",null);
	    TextView tx4 =(TextView)vi.findViewById(R.id.howToUse);
	    
	    tx4.setText("Click Get Offer below. Then show coupon on next screen to merchant");
	    
	    TextView tx5 =(TextView)vi.findViewById(R.id.purchaseBy);
	    tx5.setText(dModel.getEndDate());
  
	    TextView tx6 =(TextView)vi.findViewById(R.id.limitPerUser);
	  
	    // The first positive limit wins, in the order week, month, year. For example, week "0" and
	    // month "3" show "3 per month", and no positive value shows "Unlimited".
	    if(Utils.getNumericOrZero(dModel.getMaxRedeemWeek())>0){
	    	tx6.setText(dModel.getMaxRedeemWeek()+" per week");
	    }else if(Utils.getNumericOrZero(dModel.getMaxRedeemMonth())>0){
	    	tx6.setText(dModel.getMaxRedeemMonth()+" per month");
	    }else if(Utils.getNumericOrZero(dModel.getMaxRedeemYear())>0){
	 
		    tx6.setText(dModel.getMaxRedeemYear()+" per year");
	    }else{
	    	tx6.setText("Unlimited");;
	    }
	    
	    
	 
	    ImageView call=(ImageView)vi.findViewById(R.id.call);
	    call.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
		    	if(Utils.isNotEmptyOrNullString(dModel.getContactNumber())){
		    		// A "+" is always put in front of the stored number, so a number already
		    		// stored with "+" would dial "++".
		    		Intent i=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:+"+ dModel.getContactNumber()));
		    		startActivity(i);
		    	}else{
		    		Utils.showMessage("We’re sorry. Contact information unavailable." ,getActivity());
		    	}
	    	}});
	    
	    ImageView map =(ImageView)vi.findViewById(R.id.map);
	    map.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Utils.showMap(dModel,ProductDetailActivity.this);
	    	}});

	    // An already-rated deal gets the selected icon and no listener, so the popup can only be
	    // reached for unrated deals.
	    if(Utils.getIntegerFor(dModel.getRated())>0){
	    	rating.setImageResource(R.drawable.rate_selected_v2);
	    }else{
	 	   rating.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
		    	   final RatingPopup popup = new RatingPopup(ProductDetailActivity.this,dModel,ProductDetailActivity.this);
		    	   popup.show();
				}});	    	
	    }
	    
	    // Clears the add-favorite listener set in onCreateView, so this must run after
	    // onCreateView, which the load order ensures.
	    if(Utils.getIntegerFor(dModel.getFavorited())>0){
	    	addFavourite.setImageResource(R.drawable.favorite_selected_v2);
	    	addFavourite.setOnClickListener(null);
	    }
			
	    Button redeem = (Button)vi.findViewById(R.id.redeemButton);
	    redeem.setOnClickListener(new View.OnClickListener(){

 			public void onClick(View arg0) {
 				
 				String dType = dModel.getStatus();
 				
 				String memberType = ApplicationContext.getInstance().getMemberType();
 				
 				// Both comparisons ignore case. A "Free" member on a "Paid" deal is sent to the
 				// upgrade page, while a "Paid" member goes ahead whatever the deal's status.
 				if(!"Paid".equalsIgnoreCase(memberType)&&"Paid".equalsIgnoreCase(dType)){
 					openUpgradeUrl();
 					
 				} else {
 				
				// A qrcode flag of "true" starts a scan first, and the location is fetched only
				// after the scan result arrives. Any other value fetches the location straight
				// away with qrcode left as it is.
				if("true".equalsIgnoreCase(dModel.getQrcode())){
					showPopUp();
					
				}else{
					// The fix is stored in the field and handed to handler2, so building the next
					// screen runs on the handler's looper, whichever thread calls back.
					MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
	 					 					
	 					public void gotCoOrdinates(final GeoCords locations) {
 							location = locations;
 							handler2.sendEmptyMessage(0);		
 					        					        
	 					}
	 			};
	 			MyLocation myLocation = new MyLocation(getActivity(),false);
	 			myLocation.getLocation(getActivity(),locationResult);
					
				}
 				}
	 		}});
	    
	    // Needs the loaded model, so it runs only on the non-null path.
	    setAccessibleAndSignAge(dModel, vi);	    
        	 }else{Utils.showExitAlert(getActivity());}
        	Utils.dismissProgressDialog(getActivity(), pd);
		 }
	};
	
	@SuppressLint("NewApi") public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    		   
		   
		   // Sets the process-wide default handler, replaced each time this view is created.
		   Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		   view = inflater.inflate(R.layout.activity_product_detail, container,false);
		   // Lifts StrictMode's thread limits, including network access, for the thread creating
		   // the view, but only above API level 9.
		   if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				
			}	
		   reader = PropertyReader.getInstance();
		   baseUrl = reader.getProperties("BaseUrl");
		   applicationContext = ApplicationContext.getInstance();
			   Utils.clear(VipRewardsApplication.getBackIV());
		    // The back arrow is shared across screens, so each detail view installs its own
		    // listener. The argument passed is 5*1000 = 5000.
		    VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5*1000) {
				
				@Override
				public void onDebouncedClick(View arg0) {
					applicationContext.setSearchingFlag(false);					
					FragmentActivity activity = getActivity();
					if (activity != null) {
						 // The Thread object is only used as a Runnable: runOnUiThread calls its
						 // run, which delegates to the inner Runnable, so no thread is started.
						 activity.runOnUiThread(new Thread(new Runnable() {
							
							public void run() {
			
								if(getFragmentManager().getBackStackEntryCount()>0){
								
									getFragmentManager().popBackStackImmediate();	
								}	
							}} ));
					}
				}});
		    VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
			rating = (ImageView) view.findViewById(R.id.star);
			 
		    addFavourite = (ImageView) view.findViewById(R.id.fav);
		    addFavourite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// The dialog is stored in pd so the finally block below, onPause or the load
					// handler can dismiss it.
					pd = Utils.showProgressDialog(getActivity(),"","Adding To Favorites..",true,false,pd);
					new Thread(new Runnable(){
						public void run(){
							
							String outPut=null;
							// Here P4 carries the API key and P5 the deal id, the reverse of the
							// List_Deal request. choice is added only when set.
							String url = Utils.getUrlFor("Favorites.asp")+ 
									     Utils.getURLParamAfterEncoding("Action","Add")+
                                         Utils.getURLParamAfterEncoding("P4",applicationContext.getApiKey())+
									     Utils.getURLParamAfterEncoding("P5",deal.getId());
							if(Utils.isNotEmptyOrNullString(getChoice())){
								url=url+Utils.getURLParamAfterEncoding("choice", getChoice()); 
							}
							HttpUploader uploader = new HttpUploader(getActivity());
							try{
								// Blocks this worker thread until the uploader returns. An
								// interrupted or failed call leaves outPut null, which leads to
								// the exit alert.
								outPut = uploader.execute(url).get();
							}catch(InterruptedException | ExecutionException e){
							}
							try{
								if(outPut != null){
                                    String status = Utils.getXmlTagValue(outPut, "action");
									String errorText = Utils.getXmlTagValue(outPut,"error_record");
									// "complete" marks success. Otherwise any error_record text is
									// read as the deal already being a favorite, and anything else
									// as a failed add.
									if(status.equalsIgnoreCase("complete")){
										Utils.showMessage("Added to Favorites",getActivity());
										updateIconFav.sendEmptyMessage(0);
										return;
									}
									if(Utils.isNotEmptyString(errorText)){
										Utils.showMessage("Already a Favorite",getActivity());
									}else{
    									Utils.showMessage("Cannot Add To Favorites",getActivity());
									}
								}else{
									Utils.showExitAlert(getActivity());
								}
							}catch(Exception e){
								Utils.showExitAlert(getActivity());
							}finally{
						    	// Runs on every path, including after the early return on success.
						    	Utils.dismissProgressDialog(getActivity(), pd);	
							}
						}
					}).start();
				}

			});
		    // The handler looks this view up again once data arrives.
		    description = (WebView) view.findViewById(R.id.content);
		    return view;
	   }
	 
	private void doTransaction(final ProgressDialog pd) {
		String url = Utils.getUrlFor("transactions.asp")+"&system_group=1&Amount=100.00&Pay_To_ID=1&IP_Address=203.0.113.10&Start_Currency=USD&End_Currency=USD&Location=Express+Mobile+Application&Terminal=&Fee=0.00&Credit=0.00&Surcharge=0.00&Discount=0.00&Cost=0.00";
		url=url+Utils.getURLParamAfterEncoding("Provider_ID", deal.getId())+
					Utils.getURLParamAfterEncoding("Primary_ID",applicationContext.getApiKey())+
					Utils.getURLParamAfterEncoding("Charge_number",applicationContext.getUserName())+
					Utils.getURLParamAfterEncoding("lat",applicationContext.getLatitude())+
					Utils.getURLParamAfterEncoding("long",applicationContext.getLongtitude())+
					Utils.getURLParamAfterEncoding("Description","My Favorite")+
					Utils.getURLParamAfterEncoding("location_date",Utils.getFormatedToday());
						
			if(dModel.getStatus().equals("Paid")){
					url=url + Utils.getURLParamAfterEncoding("Product_ID", "4066");
			}else{
					url=url + Utils.getURLParamAfterEncoding("Product_ID", "4065");
			}
			if(Utils.isNotEmptyOrNullString(getChoice())){
				url=url+Utils.getURLParamAfterEncoding("choice", getChoice());
				
			}
			
			XMLParser parser = new XMLParser();
			final  String xml = parser.getXmlFromUrl(url);
			if(xml!=null){
				FragmentActivity activity = getActivity();
				if(activity!=null){
					activity.runOnUiThread(new Runnable(){
						public void run(){
							if(Utils.getXmlTagValue(xml, "message").contains("Success")){
								Utils.showMessage("Added to Favorites",getActivity());
								updateIconFav.sendEmptyMessage(0);
							}else{
								Utils.showMessage("Unable to add to favorites. Please try again",getActivity());
								
							}
						}
					});
				}
			}else{
				Utils.showExitAlert("Server Is Currently Not Available. Do You Want To Exit",getActivity());
			}
			Utils.dismissProgressDialog(getActivity(), pd);
	}
	
	/**
	 * Runs on the loading thread, never on the UI thread. A null deal skips the request and leaves
	 * dModel null, which the handler turns into the exit alert.
	 */
	public void callServerForData() {
		
		if(deal!=null){
			// P4 is the deal id and P5 the API key; the current latitude and longitude from the
			// application context are sent too.
			String url =Utils.getUrlFor("List_Deal.asp")+
        		Utils.getURLParamAfterEncoding("P4",deal.getId())+
        		Utils.getURLParamAfterEncoding("P5",applicationContext.getApiKey())+
        		Utils.getURLParamAfterEncoding("lat",applicationContext.getLatitude())+
        		Utils.getURLParamAfterEncoding("long",applicationContext.getLongtitude());
			if(Utils.isNotEmptyOrNullString(getChoice())){
				url=url+Utils.getURLParamAfterEncoding("choice", getChoice()); 
			}
			System.out.println("Alex url "+Utils.getUrlFor("List_Deal.asp"));
			XMLParser parser = new XMLParser();
			final String xml= parser.getXmlFromUrl(url);
			doc = parser.getDomElement(xml);	
				if(doc != null){
			        NodeList nl = doc.getElementsByTagName("record");
			        if (nl.getLength()>0){
			        	// Each record overwrites dModel, so with several records the last one is
			        	// shown.
			        	for (int i = 0; i < nl.getLength(); i++) {
					        Element e = (Element) nl.item(i);
		        	        dModel = Utils.mapDealDetailModel(parser,e);					       
			        	}
			        }else{
				    	// With zero records dModel keeps its earlier value, which is null on a
				    	// first load.
				    	Utils.showMessage("Data Does Not Exist",getActivity());
			        }
				}else{
					Utils.showExitAlert(getActivity());
					
				}
			}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Shown before the worker starts; the handler dismisses it when loading ends.
		pd = Utils.showProgressDialog(getActivity(),"", "Loading Please Wait...",true,false,pd);
    	Thread thread = new Thread(this);
    	thread.start();
			
	}
	
	/**
	 * The fetch finishes before the message is sent, so the handler always sees the final dModel.
	 */
	public void run() {
		callServerForData();
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Accessibility counts as active only for "true", ignoring case. When it is inactive, the
	 * verified mark is hidden and a no-op listener replaces any earlier one.
	 */
	private void setAccessibleAndSignAge(final DealDetailModel dealMap, View vi) {
		
		ImageView access = (ImageView) vi.findViewById(R.id.access);
		ImageView verified =  (ImageView)vi.findViewById(R.id.verified);
		if("true".equalsIgnoreCase(dealMap.getAccessibility())){
			access.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessClicked(dealMap);
				}
			});
			access.setImageResource(R.drawable.accessibility_active);
		}else{
			access.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
				}
			});
			verified.setVisibility(View.INVISIBLE);
		}
		
		ImageView sign = (ImageView) vi.findViewById(R.id.sign);
		
		// Signage also accepts "1", unlike accessibility.
		if("true".equalsIgnoreCase(dealMap.getSignage())||"1".equalsIgnoreCase(dealMap.getSignage())){
			sign.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					signClicked(dealMap);
				}
			});
			sign.setImageResource(R.drawable.signage_active);
		}else{
			sign.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
	}
	
	/**
	 * Opens the upgrade page in the browser with the member's user name as the only parameter.
	 */
	protected void openUpgradeUrl() {
		applicationContext = ApplicationContext.getInstance();
		String url ="https://benefits-portal.example/benefits/upgradepopup.asp?"+Utils.getURLParamAfterEncodingWithoutSeperator("Username",applicationContext.getUserName());
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}	
	

	private void showPopUp() {
		        	
		        // Started for this support fragment, so the scanner result is delivered to
		        // onActivityResult below.
		        IntentIntegrator.forSupportFragment(this).initiateScan();
		        
		    }

	private void displayToast() {
		    	        	
		    	// Clears qrcode after showing it, so the cancel text is never passed on as a
		    	// scanned code.
		    	if(getActivity() != null && qrcode != null) {
		    		
		    	    Toast.makeText(getActivity(), qrcode, Toast.LENGTH_LONG).show();
		    	    
		    	    qrcode = null;		    	    
		    	}		    	
		    }	 
	 	    
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    	// Returns null for request codes that are not the scanner's, so other results are
		    	// ignored.
		    	IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

		        	        
		    	if (result != null) {
		    	  
		    		if (result.getContents() == null) {
		    	      // A scan with no contents counts as cancelled and goes no further than the
		    	      // toast.
		    	      qrcode = "Cancelled from fragment";
		    	      displayToast();
		    	    } else {
		    	      qrcode = result.getContents();
		    	      MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
			                
		      			public void gotCoOrdinates(final GeoCords locations) {
		   					location = locations;
		   					handler2.sendEmptyMessage(0);		
		   					        					        
		      			}
		      		};
		      		MyLocation myLocation = new MyLocation(getActivity(),false);
		      		myLocation.getLocation(getActivity(),locationResult);
		    	      
		    	    }
		    	    
		    	  }
		}

	/**
	 * Must be set before the view is created; the fetch and the favorite request use its id.
	 */
	public void setDeal(Deal deal) {
		this.deal = deal;
	}

	@Override
	public void success() {
		// Goes through the handler because the thread RatingPopup calls back on is not fixed here.
		updateIconRate.sendEmptyMessage(0);
		
	}

	@Override
	public void failed(String message) {
		
		
	}

	public boolean isPrimaryView() {
		return primaryView;
	}
	
	public void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
	}
		
	
	public void onPause() {
        // Keeps the progress dialog from staying on screen while the fragment is paused.
        Utils.dismissProgressDialog(getActivity(), pd);

		super.onPause();
	}
	public void onDestroy() {
		super.onDestroy();
		
	}

	public void setPrimaryView(boolean primaryView) {
		this.primaryView = primaryView;
	}

	/**
	 * Hops to the UI thread before the fragment transaction; nothing happens once detached.
	 */
	public void accessClicked(final DealDetailModel item) {
		FragmentActivity activity = getActivity();
		if(activity!=null){
			activity.runOnUiThread(new Runnable(){
				
				public void run() {
					showAccessibles("accessability",item.getId());
					
				}});
		}
	}
	public void signClicked(final DealDetailModel item) {
		FragmentActivity activity = getActivity();
		if(activity!=null){
			activity.runOnUiThread(new Runnable(){
				
				public void run() {
					showAccessibles("signage",item.getId());
					
				}});
		}
	} 
	
    private void showView(Fragment activityWeb) {
 
	   FragmentActivity activity = getActivity();
		if(activity!=null){
    	    FragmentManager manager = activity.getSupportFragmentManager();
		    FragmentTransaction ft = manager.beginTransaction();
		    ft.replace(R.id.realtabcontent,activityWeb);
		    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    ft.addToBackStack(null);
		    // Unlike handler2's commitAllowingStateLoss, plain commit throws if the activity's
		    // state is already saved.
		    ft.commit();
		}
	}
	   
    private void showAccessibles(String accorsing, String dealId) {
    	WebViewFragment activity = new WebViewFragment();
    	// The key picks the content: "accessability" from the access icon or "signage" from the
    	// sign icon, together with the deal id.
    	activity.setSearchKey(accorsing);
    	activity.setDealId(dealId);
    	showView(activity);
	}

	/**
	 * When set, it is added as the choice parameter to the list and favorite requests and is
	 * handed to the in-store redeem screen.
	 */
	public void setChoice(String choice) {
		this.choice = choice;
	}

	public String getChoice() {
		return choice;
	}
}
