/*
 * Shows the member's favourite deals as a paged list, lets the user swipe a row to delete it, and
 * opens a deal's detail screen when a row is tapped. Loading starts in onViewCreated, which runs
 * this fragment on a worker thread. makeServerCall builds a Favorites list request for one page,
 * and getList fetches the XML on the calling thread. It then maps each records element to a Deal
 * on the UI thread and appends it to productList, the same list the adapter reads. Scrolling to
 * the last row starts MyTask for the next page until fullyLoaded is set. The single field pd holds
 * the progress dialog that each flow shows and later dismisses.
 */
package com.application.viprewards;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.application.viprewards.beacon.WebViewFragment;
import com.application.viprewards.data.Deal;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;
import com.application.viprewards.util.swipemenu.SwipeMenu;
import com.application.viprewards.util.swipemenu.SwipeMenuCreator;
import com.application.viprewards.util.swipemenu.SwipeMenuItem;
import com.application.viprewards.util.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs itself as the Runnable for the first page load, listens to its own list's scrolling to
 * drive paging, and receives the adapter's row-button callbacks through ListItemClickListener.
 */
public class FavouriteList extends BeaconRespondableFragment implements
        AbsListView.OnScrollListener, Runnable, ListItemClickListener {
    String xml;
    ActionBar.Tab tab;
    ActionBar actionBar;
    NodeList nl;
    XMLParser parser;
    Document doc;
    FavouriteListingAdapter adapter;
    Button headingBtn = null;
    /**
     * The adapter holds this same list object, so rows added in getList or removed in delete
     * appear after notifyDataSetChanged; both changes are made on the UI thread.
     */
    List<Deal> productList;
    int textlength = 0;
    ProgressDialog pd;
    /**
     * Set while MyTask's background fetch runs, so further scroll-state changes do not start
     * another page request.
     */
    private boolean isloading = false;
    private static TextView textProgress;
    String searchUrl;
    PropertyReader reader;
    List<HashMap<String, String>> array_sort = new ArrayList<HashMap<String, String>>();
    /**
     * Page most recently requested, starting at 1 for the first load; MyTask increments it before
     * each next-page request.
     */
    public int currentPage = 1;
    public int displayPerPage = 20;
    int loadedItems = 0;
    private int firstVisible = 0;
    private int visibleCount = 0;
    private int totalItemCount = 0;
    Button btn;
    /**
     * Set once a response holds a number of records other than 20; after that, scrolling to the
     * bottom no longer requests more pages.
     */
    private boolean fullyLoaded = false;
    String seekBarUrl;
    String city;
    String baseUrl;
    private MyTask task;
    private Fragment mFragment;
    /**
     * Receives the message that makeServerCall sends after a page is fetched, and closes the
     * shared dialog in response.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.dismissProgressDialog(getActivity(), pd);
        }
    };

    /**
     * Opens the upgrade page in WebViewActivity, adding the member's password and user name to the
     * URL as encoded query parameters.
     */
    protected void openUpgradeUrl() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        String url = "https://upgrade.example/api_core/staging/api_core/upgradepopup.asp?P1=YOUR_P1&P2=YOUR_P2";
        url += Utils.getURLParamAfterEncoding("Password", applicationContext.getPassword());
        url += Utils.getURLParamAfterEncoding("Username", applicationContext.getUserName());
        intent.putExtra("url", url);
        startActivity(intent);
   }

	private SwipeMenuListView lv;
	
    @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
    	// Installs a process-wide handler for uncaught exceptions; each time the view is created,
    	// this call replaces the previous handler.
    	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        View view = inflater.inflate(R.layout.activity_favourite_listing,
                container, false);
        // permitAll switches off StrictMode's thread checks, including the check that rejects
        // network calls on the main thread, for the thread that runs this code.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }
        reader = PropertyReader.getInstance();
        baseUrl = reader.getProperties("BaseUrl");
        applicationContext = ApplicationContext.getInstance();
        productList = new ArrayList<Deal>();
        lv = (SwipeMenuListView) view.findViewById(R.id.prodlist);
        // Passes false for accessibility, so every row shows its points label or "Upgrade
        // Required" rather than hiding it.
        adapter = new FavouriteListingAdapter(getActivity(), productList, this, false);
		lv.setAdapter(adapter);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Deal item = (Deal) lv.getAdapter().getItem(position);
                applicationContext.setCurrentActivity("FavouriteList");
                String dType = item.getDealType();
                String memberType=ApplicationContext.getInstance().getMemberType();
                // The expiry check comes first, so an expired member gets only the renewal
                // message, whatever the deal type.
                if(Utils.isMembershipExpired(applicationContext)) {
                    Utils.showMessage("Oops! Your Membership has expired. Please visit your Member Dashboard to renew.", getActivity());
                }
                else {
                    // Only a member whose type is not "Paid" tapping a "Paid" deal is sent to the
                    // upgrade page. For example, memberType "Free" with dType "PAID" matches,
                    // because the compare ignores case. A paid member, or any free deal, goes to
                    // the detail screen.
                    if (!"Paid".equalsIgnoreCase(memberType) && "Paid".equalsIgnoreCase(dType)) {
                        openUpgradeUrl();
                    }
                 else{
                    pd = Utils.showProgressDialog(getActivity(), "Please wait", "Loading please wait..", true, true, pd);
                    // The worker thread only posts the fragment swap back to the UI thread; if the
                    // activity is already gone, nothing is posted and the dialog stays open.
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                                            ProductDetailActivity productDetailActivity = new ProductDetailActivity();
                                            productDetailActivity.setDeal(item);
                                            Fragment p = productDetailActivity;
                                            // Replaces the list in the tab container with the
                                            // deal's detail fragment. Adding the transaction to
                                            // the back stack lets Back return to this list.
                                            ft.replace(R.id.realtabcontent, p);
                                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                            ft.addToBackStack(null);
                                            ft.commit();
                                            Utils.dismissProgressDialog(getActivity(), pd);
                                        }
                                    }));
                                }
                            } catch (Exception e) {
                                System.out.println(e);
                            }
                        }
                    });
                    thread.start();
                }
                }
            }
        });
        // Gives every row one red action, 90dp wide, that shows a delete icon; its menu index 0 is
        // what the click listener below matches.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getContext());
                deleteItem.setBackground(new ColorDrawable(Color.
                        rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv.setMenuCreator(creator);
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final Deal item = (Deal) lv.getAdapter().getItem(position);
                // Index 0 is the only menu item the creator adds, so every menu click deletes the
                // favourite at that row.
                switch (index) {
                    case 0:
                        delete(item, position);
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        lv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // set MenuStateChangeListener
        lv.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });
        Utils.clear(VipRewardsApplication.getBackIV());
        return view;
    }

    /**
     * Asks the server to remove a favourite on a worker thread. On success, it drops the row at
     * position from productList. It must run off the UI thread because it blocks on the upload's
     * result.
     */
    private void delete(final Deal item, final int position) {
        pd = Utils.showProgressDialog(getActivity(), "", "Removing from Favorites..", true, false, pd);
        final Thread t = new Thread() {
            @Override
            public void run() {
                // The request carries Action=Delete, the member's API key as P4 and the deal id as
                // P5.
                String dealAddURl = Utils.getUrlFor("Favorites.asp") +
                        Utils.getURLParamAfterEncoding("Action", "Delete") +
                        Utils.getURLParamAfterEncoding("P4", applicationContext.getApiKey()) +
                        Utils.getURLParamAfterEncoding("P5", item.getId())
                        ;
                HttpUploader uploader = new HttpUploader(getActivity());
                String outPut = null;
                try
                {
                    // get() blocks this thread until the HttpUploader task finishes. If the wait
                    // is interrupted or the task fails, outPut stays null and the error path below
                    // runs.
                    outPut = uploader.execute(dealAddURl).get();
                }
                catch (InterruptedException | ExecutionException e) {}
                if (outPut != null) {
                    try {
                        String status = Utils.getXmlTagValue(outPut, "action");
                        String errorRecords = Utils.getXmlTagValue(outPut, "error_record");
                        // Only an action tag equal to "complete" (ignoring case) counts as
                        // success. Any other status, a missing tag that makes the compare throw,
                        // or a null response falls through to the message.
                        if (status.equalsIgnoreCase("complete")) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removes by the swiped row's index, which relies on the
                                        // list not having changed between the swipe and this
                                        // callback.
                                        productList.remove(position);
                                        adapter.notifyDataSetChanged();
                                        Utils.dismissProgressDialog(getActivity(), pd);
                                    }
                                });
                            }
                            // Returning here skips the failure message; the dialog is closed in
                            // the UI runnable instead.
                            return;
                        }
                    } catch (Exception e) {
                        // Do nothing as error would be displayed later on
                    }
                }
                Utils.dismissProgressDialog(getActivity(), pd);
                Utils.showMessage("Unable to remove favourite this time, try after sometime", getActivity());
            }
        }
        ;
        t.start();
    }

    /**
     * Converts density-independent pixels to pixels for this screen, truncating toward zero; for
     * example, 90dp at density 2.0 gives 180 px, and at 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Fetches one page of XML on the calling thread and parses it to a DOM there. Walking the
     * records and changing productList happen on the UI thread, since the adapter reads that list
     * while drawing.
     */
    private void getList(final String url) {
        parser = new XMLParser();
        xml = parser.getXmlFromUrl(url);
        doc = parser.getDomElement(xml); // get a DOM elem
        // A null document means the fetch or parse failed, and the exit alert is shown instead of
        // the list.
        if (doc != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Populating into ListView//
                        nl = doc.getElementsByTagName("records");
                        // Each records element becomes one Deal through Utils.mapDeal, appended
                        // after the rows from earlier pages.
                        if (nl.getLength() > 0) {
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                Deal d = Utils.mapDeal(parser, e);
                                productList.add(d);
                            } // for
                            // A full page has 20 records, so any other count ends paging. For
                            // example, a page of 7 sets fullyLoaded, while a page of 20 lets the
                            // next scroll request another. An empty page never reaches this check.
                            if ((nl.getLength()) !=
                                    20) {
                                fullyLoaded = true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        else if (totalItemCount == 0) {
                            // Shown only when a page has no records and the last scroll callback
                            // reported an empty list, so an empty later page adds no message.
                            Utils.showMessage("Data Does Not Exist", FavouriteList.this.getActivity());
                        }
                    }
                }));
            }
        } else {
            Utils.showExitAlert(FavouriteList.this
                    .getActivity());
        }
    }

    /**
     * Updates the static label only if one has been set, writing the city name followed by " + Km:
     * ".
     */
    public static void setCityName(String cityname) {
        if (textProgress != null) {
            textProgress.setText(cityname
                    + " + Km: ");
        }
    }

    /**
     * Only records the visible window; the decision to load more is made in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view,
                         int firstVisible, int visibleCount, int totalItemCount) {

        this.firstVisible = firstVisible;
        this.visibleCount = visibleCount;
        this.totalItemCount = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The list counts as scrolled to the end when the visible window reaches the last row. For
        // example, first 12 and visible 8 give 20, and with totalItemCount 20 the next page is
        // requested.
        loadedItems = firstVisible + visibleCount;
        if ((loadedItems == totalItemCount) && !fullyLoaded
                && !isloading) {
            // A new MyTask starts only if there is no task yet or the previous one has finished,
            // so two page requests never overlap.
            if ((this.task != null &&
                    this.task.getStatus() == AsyncTask.Status.FINISHED) || this.task == null) {
                this.task = new MyTask();
                this.task.execute();
            }
        }
    }

    /**
     * Loads the next page in the background, keeps the user's scroll position, and stops paging
     * when the page adds no rows.
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {
        int currentPosition;

        @Override
        protected void onPreExecute() {
            pd = Utils.showProgressDialog(
                    getActivity(), "",
                    "Please Wait...", true,
                    false, pd);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // currentPage advances before the request, so an empty or failed page is still counted
            // as requested.
            currentPage += 1;
            isloading = true;
            // Records the last visible row so onPostExecute can scroll back to it after the list
            // grows.
            currentPosition = lv.getLastVisiblePosition();
            makeServerCall(currentPage);
            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            lv.setSelection(currentPosition);
            isloading = false;
            if (getActivity() == null) {
                return;
            }
            // loadedItems holds the row count from before this load; if the adapter still has the
            // same count, no rows arrived. For example, 20 before and 20 after means end of list,
            // so the scroll listener is removed and paging stops.
            if (adapter.getCount() == loadedItems) {
                applicationContext.setSearchingFlag(false);
                lv.setOnScrollListener(null);
                Toast.makeText(getActivity(), "End Of List Reached", Toast.LENGTH_LONG).show();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    Utils.dismissProgressDialog(getActivity(), pd);
                }
            });
        }
    }

    /**
     * Shows a titled alert whose Ok and Cancel buttons both just close it.
     */
    public void showGeneralAlert(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(msg);
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup your view
        pd = Utils.showProgressDialog(
                getActivity(), "", "Loading Please Wait...", true, false, pd);
        // Runs this fragment's run() off the UI thread, which fetches page 1 through
        // makeServerCall.
        Thread thread = new Thread(this);
        thread.start();
        // Closes the ring dialog the hosting BaseActivity may still be showing, now that this
        // fragment's own dialog has taken over.
        if (BaseActivity.myPd_ring != null) {
        Utils.dismissProgressDialog(getActivity(), BaseActivity.myPd_ring);
        }
    }

    @Override
    public void run() {
        makeServerCall(currentPage);
    }

    /**
     * Builds the Favorites list URL from the member's latitude, longitude, API key, page size and
     * the given page number. It then loads that page and signals the handler to close the dialog.
     */
    private void makeServerCall(final int currentPage) {
        String baseListingUrl = Utils.getUrlFor("Favorites.asp") +
                Utils.getURLParamAfterEncoding("Action", "List") +
                Utils.getURLParamAfterEncoding("lat", applicationContext.getLatitude()) +
                Utils.getURLParamAfterEncoding("long", applicationContext.getLongtitude()) +
                Utils.getURLParamAfterEncoding("P4", applicationContext.getApiKey()) +
                Utils.getURLParamAfterEncoding("PageSize", "" + displayPerPage) +
                Utils.getURLParamAfterEncoding("PageNo", "" + currentPage)
                ;
        getList(baseListingUrl);
        // Sent after getList returns whether or not the page loaded, so the loading dialog is
        // always dismissed.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the hosting activity as the foreground activity each time this fragment
        // resumes.
        ApplicationContext.getInstance().setForegroundActivity(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open progress dialog so it does not remain on screen once the fragment is no
        // longer in the foreground.
        Utils.dismissProgressDialog(getActivity(),
                pd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Row callback from the adapter; it opens the accessibility web page for the deal on the UI
     * thread.
     */
    @Override
    public void accessClicked(final Deal item) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAccessibles("accessability", item.getId());
                }
            });
        }
    }
    @Override
    public void signClicked(final Deal item) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAccessibles("signage", item.getId());
                }
            });
        }
    }
    /**
     * The merchant button callback is ignored on this screen.
     */
    @Override
    public void merchantClicked(Deal item) {
        return;
    }
    /**
     * Swaps the given fragment into the tab container and adds the change to the back stack, doing
     * nothing if the fragment is no longer attached to an activity.
     */
    private void showView(Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.realtabcontent, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
    /**
     * Opens a WebViewFragment set up with the given search key ("accessability" or "signage" from
     * the callbacks above) and the deal id.
     */
    private void showAccessibles(String accorsing, String dealId) {
        WebViewFragment activity = new WebViewFragment();
        activity.setSearchKey(accorsing);
        activity.setDealId(dealId);
        showView(activity);
    }
    /**
     * Opens the detail screen for the deal passed to setDeal, which must be called before execute.
     * It shows the shared dialog before the swap and dismisses it afterwards.
     */
    private class MyTaskDetail extends AsyncTask<Void, Void, Void> {
        private Deal deal;
        @Override
        protected Void doInBackground(Void... params) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        ProductDetailActivity pda = new ProductDetailActivity();
                        pda.setDeal(deal);
                        Fragment p = pda;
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
            Utils.dismissProgressDialog(getActivity(), pd);
        }

        @Override
        protected void onPreExecute() {
            pd = Utils.showProgressDialog(getActivity(),
                    "", "Loading Please Wait...", true, false, pd);
        }
        public void setDeal(Deal deal) {
            this.deal = deal;
        }
    }
}
