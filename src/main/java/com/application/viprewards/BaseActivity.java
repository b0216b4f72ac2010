/*
 * Hosts the app's five-tab screen (home, deals, points, favorites, messages) and a right-hand side
 * menu, both of which swap fragments into the single content container R.id.realtabcontent.
 * onCreate builds the tabs first, then the menu. Each tab click and most menu items go through
 * tabChanged to select and highlight a tab, then start a small AsyncTask that posts a fragment
 * replacement back to the UI thread. Profile, settings and add-deal instead hide the tab bar and
 * swap the content without a back-stack entry. The static selfRef and the static progress dialog
 * are shared with the inner tasks and with callers of setBadge.
 */
package com.application.viprewards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.almefen.bluloc.sdk.gateway.MessageIntent;
import com.almefen.bluloc.sdk.gateway.StatusIntent;
import com.application.viprewards.beacon.BlulocBroadCastReceiver;
import com.application.viprewards.map.LocationService;
import com.application.viprewards.merchant.FirstActivity;
import com.application.viprewards.message.BadgeView;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.ParseUtil;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;

import java.util.Map;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	Map<String,String> map;
	PropertyReader reader;
	/**
	 * Shared by every inner task: each showProgressDialog call is handed the previous dialog and
	 * its result is stored back here, and onPause dismisses whatever is held.
	 */
	static ProgressDialog myPd_ring = null;
    private ResideMenu resideMenu;
    private BaseActivity mContext;
    private ResideMenuItem itemHome;
    private ResideMenuItem itemProfile,itemlogout,itemHelp,itemSettings,itemMsg,itemFavs,itemCats,itemPoints;
   	ApplicationContext applicationContext = ApplicationContext.getInstance();
   	private static BlulocBroadCastReceiver blulocBroadCastReceiver;
    /**
     * Set in onCreate just before the first tab is selected; the static getTabHost and setBadge
     * return or use null until then.
     */
    private static BaseActivity selfRef;
    FragmentTabHost tabHost = null;
	  static final String KEY_MAIL_COUNT = "mailcount";
	  TextView title;
	  String baseUrl;
	  protected String mailcount;
	  private ImageView backIV;
 
    /**
     * Inflates the shared tab_indicator layout against the tab widget without attaching it, so
     * each tab gets its own view and icon.
     */
    private TabHost.TabSpec getTabSpec(String tag, int drawable) {
    	 View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
         ImageView img = (ImageView) view.findViewById(R.id.icon);
         img.setImageResource(drawable);
         return tabHost.newTabSpec(tag).setIndicator(view); //drawable
    }
    
    public static  BaseActivity getTabHost(){
    	return selfRef;
    }
    /*  Method Name: setBadge
    /** This will set the badge on the message tab.
     */
    public static void setBadge(String mailCount){
    	// Throws if called before any BaseActivity has finished setting selfRef in onCreate.
    	selfRef.setBadgeForTab(mailCount);
    }
    
    
    /*  Method Name: setBadgeForTab
    /** This will set the badge on the message tab.
     */
    private void setBadgeForTab(final String mailCount){
    	// Runs on the UI thread, so it can be called from a worker thread. Each call builds a new
    	// BadgeView on tab index 4, the message tab. A non-empty count shows it and an empty count
    	// hides it.
    	runOnUiThread(new Runnable() {
 		   public void run() {
 			   TabWidget widget = selfRef.tabHost.getTabWidget();
 			   BadgeView badge = new BadgeView(BaseActivity.this, widget, 4);
 			   badge.setText(mailCount);
 			   if(Utils.isNotEmptyString(mailCount)){
 			   badge.show();
 			   }
 			   else{
 				   badge.hide(); 
 			   }
 		   }
 		  });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The location service is started only when the shared context's location flag is set.
        if(applicationContext.isLocation()){
         startService(new Intent(this, LocationService.class)); 
        }
        ParseUtil.informParse(getIntent(),this);
        // One receiver per process for what the Bluloc SDK broadcasts. The resend replays an API
        // ready state that was gained before the registration.
        if(blulocBroadCastReceiver == null) {
        	blulocBroadCastReceiver = new BlulocBroadCastReceiver();
        	IntentFilter filter = new IntentFilter(MessageIntent.ACTION_NAME);
        	filter.addAction(StatusIntent.ACTION_NAME);
        	getApplicationContext().registerReceiver(blulocBroadCastReceiver, filter);
        	VipRewardsApplication.getBlulocApi().resendCurrentState();
        }
        // Replaced on every onCreate, so the most recently created activity owns the default
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // The layout must be set before the back image, tab host and menu button are looked up by
        // id.
        setContentView(R.layout.activity_base);	
        backIV = (ImageView) findViewById(R.id.back);
        // The back image is published through the application class so other screens can reach it,
        // then cleared right away.
        VipRewardsApplication.setBackIV(backIV);
        Utils.clear(VipRewardsApplication.getBackIV());
        // Relaxes this thread's policy so that disk or network calls made on the main thread are
        // not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
          }
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab. The five tabs are added in the fixed order that the
        // indices 0 to 4 used below rely on.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(getTabSpec("home", R.drawable.home_icon_selector), FirstActivity.class,null);
        tabHost.addTab(getTabSpec("deals", R.drawable.deals_icon_selector), HomeActivity.class,null);
        tabHost.addTab(getTabSpec("points", R.drawable.saved_icon_selector), SavedList.class,null);
        tabHost.addTab(getTabSpec("favorites", R.drawable.favourite_icon_selector), FavouriteList.class,null);
        tabHost.addTab(getTabSpec("messages", R.drawable.message_icon_selector), MessageList.class,null);
        tabHost.getTabWidget().setStripEnabled(false);
               
        // These listeners replace the widget's own tab switching. Each one selects and highlights
        // the tab, then starts a task that replaces the content with a new fragment and adds a
        // back-stack entry.
        tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyTask m = new MyTask();
                tabChanged(1);
                m.execute();
               }
           });
        tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               MyTaskFavorite m = new MyTaskFavorite();
               tabChanged(3);
               m.execute();            
              }
          });
        
        tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               MyTaskSaved m = new MyTaskSaved();
               tabChanged(2);
               m.execute();            
              }
          });
        
        tabHost.getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               MyTaskMessage m = new MyTaskMessage();
               tabChanged(4);
               m.execute();            
              }
          });
        
        tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               MySliderTask m = new MySliderTask();
               tabChanged(0);
               m.execute();            
              }
          });
        selfRef = this;
        // The optional extra is the tab index as text. For example, "2" selects the points tab. A
        // value that is not a number makes Integer.valueOf throw, and a number outside 0 to 4
        // fails in tabChanged.
        String tabId = getIntent().getStringExtra("tabId");
        if(Utils.isNotEmptyString(tabId)){
        Integer tId = Integer.valueOf(tabId);
        tabChanged(tId);
        }
        else
        tabChanged(0);
        Utils.setLogo(this);
        // The menu is built last. dispatchTouchEvent sends every touch to resideMenu, so it must
        // exist before input arrives.
        setUpMenu();
    }
    
    
    /*  Method Name: setUpMenu
    /** This will set the side menu.
     */
    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);
        // Menu items open from the right only, and swiping is disabled in both directions. The
        // menu opens only from the title bar's right button.
        resideMenu.setBackground(android.R.color.white);
        resideMenu.setShadowVisible(false);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.6f);
        resideMenu.setmScaleValueY(1.0f);
        // create menu items;
        itemHome     = sideMenu(this,R.drawable.homev2, "home",resideMenu);
        itemProfile  = sideMenu(this,R.drawable.profilev2,"my profile",resideMenu);
        itemPoints   = sideMenu(this,R.drawable.pointsv2,"my points",resideMenu);
        itemCats     = sideMenu(this,R.drawable.dealsv2,"deal categories",resideMenu);
        itemFavs     = sideMenu(this,R.drawable.favoritesv2,"my favorites",resideMenu);
        itemMsg      = sideMenu(this,R.drawable.messagesv2,"message center",resideMenu);
        itemSettings = sideMenu(this,R.drawable.settingsv2,"settings",resideMenu);
        itemHelp     = sideMenu(this,R.drawable.helpv2,"help",resideMenu);
        itemlogout   = sideMenu(this,R.drawable.logoutv2,"logout",resideMenu);
       
        // disable swiping in both directions
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        findViewById(R.id.title_bar_right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
            }
        });    
        
    }
    
    
    /*  Method Name: sideMenu
    /** This will add the side menu
     */
    private ResideMenuItem sideMenu(BaseActivity baseActivity,int drawable,String name,ResideMenu menu){
    	// Every item uses this activity as its click listener, so all item clicks arrive in
    	// onClick below.
    	ResideMenuItem menuItem = new ResideMenuItem(baseActivity,drawable ,name);
        menuItem.setOnClickListener(baseActivity);
        menu.addMenuItem(menuItem, ResideMenu.DIRECTION_RIGHT);
    	return menuItem;
    }
   
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
        // All touch events pass through the menu first, which decides whether the activity's views
        // get them.
        return resideMenu.dispatchTouchEvent(ev);
    }

    /* Method Name: onClick
    /* This will hadle the click event on item of side menu
     */
    @Override
    public void onClick(View view) {
    	
        // The branches compare by reference against the stored items, so at most one matches. Tab
        // items show the tab bar again in case profile or settings hid it.
        if (view == itemHome){
           tabHost.setVisibility(View.VISIBLE);
           MySliderTask m = new MySliderTask();
           tabChanged(0);
           m.execute();
        }
        if (view == itemProfile){
            // Profile and settings hide the tab bar and go through changeFragment, which adds no
            // back-stack entry.
            tabHost.setVisibility(View.GONE);
            changeFragment(new ProfileActivity());
         }
        if (view == itemPoints){
            tabHost.setVisibility(View.VISIBLE);
            MyTaskSaved m = new MyTaskSaved();
            tabChanged(2);
            m.execute();
         }
        if (view == itemCats){
            tabHost.setVisibility(View.VISIBLE);
            MyTask m = new MyTask();
            tabChanged(1);
            m.execute();
         }
         if (view == itemFavs){
            tabHost.setVisibility(View.VISIBLE);
            MyTaskFavorite m = new MyTaskFavorite();
            tabChanged(3);
            m.execute();
         }   
         if (view == itemMsg){
            tabHost.setVisibility(View.VISIBLE);
            MyTaskMessage m = new MyTaskMessage();
            tabChanged(4);
            m.execute();
         }
        if (view == itemSettings){
           tabHost.setVisibility(View.GONE);
           changeFragment(new SettingsActivity());
         }
         if (view == itemHelp){
             Intent i = new Intent(this, WebViewActivity.class); 
	         // The help page opens in the in-app web view, with its address passed as the "url"
	         // extra.
	         i.putExtra("url", "https://rewards.example/api_core/support-android.html");
            startActivity(i);
            
         } 
         if (view == itemlogout){
              // Clears the stored preferences, opens the welcome screen and finishes this
              // activity, so that back does not return to it.
              Utils.clearPreferences(this);
              applicationContext.setLocationAlertCalled(false);
              Intent i = new Intent(this, WelcomeActivity.class);
              startActivity(i);
              finish();
         }    
         // Runs after every branch, including logout after finish has been requested.
         resideMenu.closeMenu();
    }
    
    
    /*  Method Name: changeFragment
    /* This will change the fragement.
     */
    private void changeFragment(Fragment targetFragment){
        // Clears the menu's ignored-view list, then replaces the content under the tag "fragment"
        // without a back-stack entry, so back does not return to the previous content.
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.realtabcontent, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    
    /**
     * Both callbacks are empty. The listener is registered only so the menu has one.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
         }

        @Override
        public void closeMenu() {
         }
    };

    public ResideMenu getResideMenu(){
        return resideMenu;
    }
    
    /*  Method Name: tabChanged
    /** This will set the tab click event.
     */
    private void tabChanged(int selectedSide){
    	// Every tab is first reset to the unselected color, then the chosen one gets the selected
    	// color. Only one highlight remains even if the selection did not change.
    	tabHost.setCurrentTab(selectedSide);
    	for(int i=0; i< tabHost.getTabWidget().getChildCount(); i++)  
    		tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#F5F5F5")); // unselected	
    	tabHost.getTabWidget().getChildAt(selectedSide).setBackgroundColor(Color.parseColor("#F5F5FF")); // selected
	}

    @Override
    public void onBackPressed() {
    	// super is not called. Back only pops the fragment back stack immediately, so with an
    	// empty stack nothing happens and the activity stays open.
    	applicationContext = ApplicationContext.getInstance();
    	applicationContext.setLocationAlertCalled(false);
    	FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate();
    }
    
	   @Override
       public void onAttachFragment(Fragment fragment) {
	      super.onAttachFragment(fragment);	      
	      
	    }
    
       

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_base, menu);
		return true;
	}
	
    /* Method Name: donate
    /* This will open the donation page in the browser.
     */
    public void donate() {
    	applicationContext = ApplicationContext.getInstance();	
    	// The user name is appended as an encoded Username query parameter and opened in an
    	// external browser through ACTION_VIEW.
    	String url = "https://donations.example/foundation/donations.asp?"+ Utils.getURLParamAfterEncodingWithoutSeperator("Username", applicationContext.getUserName());	
    	
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    	resideMenu.closeMenu();
    }
    
    /* Method Name: addMerchant.
    /* This will show the add deal screen.
     */
    public void addMerchant(){
        // Like profile and settings, the add-deal screen hides the tab bar and replaces the
        // content without a back-stack entry.
        tabHost.setVisibility(View.GONE);
        changeFragment(new AddDealActivity());
    	resideMenu.closeMenu();
    }
    
	/* Method Name: onResume
	/* This will be triggered on resume of the activity.
	 */
	@Override
		protected void onResume() {
			super.onResume();
			// Marks the app as in the foreground and records this activity as the current one in
			// the shared context.
			VipRewardsApplication.activityResumed();
			ApplicationContext.getInstance().setForegroundActivity(this);
		}
	@Override
	protected void onPause() {
		super.onPause();
		VipRewardsApplication.activityPaused();
		// Dismisses the shared dialog, including any that an inner task left open.
		Utils.dismissProgressDialog(this, myPd_ring);
	}
	/* Class Name:MySliderTask
	 * Implement Async task. 
	 * This will replace the tab content with the home screen.  
	 * */
	private class MySliderTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // doInBackground does no work off the main thread. It only posts the transaction to
            // the UI thread, where the Thread wrapper's run calls the inner Runnable directly. The
            // fragment swap therefore happens on the UI thread, in an order relative to
            // onPostExecute that the code does not fix.
            runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run() {

                    FragmentTransaction ft = BaseActivity.this.getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new FirstActivity();
                    ft.replace(R.id.realtabcontent, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // Each tab task adds a back-stack entry, so onBackPressed steps back through
                    // earlier tab contents.
                    ft.addToBackStack(null);
                    ft.commit();

                }
            }));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Dismisses the dialog that onPreExecute stored in the shared field.
            Utils.dismissProgressDialog(BaseActivity.this, myPd_ring);
            
        }

        @Override
        protected void onPreExecute() {

            // Stores the new dialog in the static field so onPostExecute or onPause can dismiss
            // it.
            myPd_ring = Utils.showProgressDialog(BaseActivity.this,
                      "", "Loading Please Wait...", true, false, myPd_ring);
        }
	}

	/* Class Name:MyTaskMessage
	 * Implement Async task. 
	 * This will replace the tab content with the message list.  
	 * */
	private class MyTaskMessage extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run() {

                    FragmentTransaction ft = BaseActivity.this.getSupportFragmentManager().beginTransaction();
                    // Replaces the content with a new message list each time, on top of the
                    // fragment that the tab host itself attached for tab 4.
                    Fragment fragment = new MessageList();
                    ft.replace(R.id.realtabcontent, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Utils.dismissProgressDialog(BaseActivity.this, myPd_ring);
            
        }

        @Override
        protected void onPreExecute() {

            myPd_ring = Utils.showProgressDialog(BaseActivity.this,
                      "", "Loading Please Wait...", true, false, myPd_ring);
        }
	}

	/* Class Name:MyTaskSaved
	 * Implement Async task. 
	 * This will replace the tab content with the saved list.  
	 * */
	private class MyTaskSaved extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run() {
                	FragmentTransaction ft = BaseActivity.this.getSupportFragmentManager().beginTransaction();
                    // A new saved list is added for the points tab. This task's onPostExecute
                    // leaves the shared dialog for onPause to dismiss.
                    Fragment fragment = new SavedList();
                    ft.replace(R.id.realtabcontent, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onPreExecute() {

            myPd_ring = Utils.showProgressDialog(BaseActivity.this,
                      "", "Loading Please Wait...", true, false, myPd_ring);
        }
	}

	/* Class Name:MyTaskFavorite
	 * Implement Async task. 
	 * This will replace the tab content with the favourite list.  
	 * */
	private class MyTaskFavorite extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run() {

                	FragmentTransaction ft = BaseActivity.this.getSupportFragmentManager().beginTransaction();
                    // A new favourites list is added for tab 3, with the same back-stack entry and
                    // fade as the other tab tasks.
                    Fragment fragment = new FavouriteList();
                    ft.replace(R.id.realtabcontent, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();  
                }
            }));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onPreExecute() {

            myPd_ring = Utils.showProgressDialog(BaseActivity.this,
                      "", "Loading Please Wait...", true, false, myPd_ring);
        }
	}

	/* Class Name:MyTask
	 * Implement Async task. 
	 * This will replace the tab content with the deals screen.  
	 * */
	private class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run() {
                	FragmentTransaction ft = BaseActivity.this.getSupportFragmentManager().beginTransaction();
                    // A new deals fragment is added for tab 1.
                    Fragment fragment = new HomeActivity();
                    ft.replace(R.id.realtabcontent, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();          
                }
            }));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onPreExecute() {

            myPd_ring = Utils.showProgressDialog(BaseActivity.this,
                      "", "Loading Please Wait...", true, false, myPd_ring);
        }
	}

}
