/*
 * Builds a beacon screen from the model set before the view is created. Each image button's
 * picture comes from a server URL built from the button's measured width and height, so every URL
 * is built in a pre-draw listener. Clicks replace the content of R.id.realtabcontent with another
 * fragment and add it to the back stack, except cancel, which restarts WelcomeActivity. The
 * app-wide back arrow held by VipRewardsApplication is rewired so that it pops that back stack.
 * Options set by setFromMain, setHideBack and the model setters take effect only if set before
 * onCreateView.
 */
package com.application.viprewards.beacon;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.ProductDetailActivity;
import com.application.viprewards.ProductListingActivity;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.WelcomeActivity;
import com.application.viprewards.data.Deal;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XmlConstants;
import com.applidium.shutterbug.FetchableImageView;

/**
 * Shows a beacon message with image buttons for hot deal, deal list, accessibility, signage and
 * cancel. Call setBeaconMessageModel before the view is created. A fragment that the system
 * recreates has no model, and then shows no message and wires no button.
 */
public class BeaconMain extends Fragment {


    /**
     * Checked for null only in onCreateView; the click handlers read it directly.
     */
    private BeaconMessageModel beaconMessageModel;
    /**
     * Not read here; it is passed on to WebViewFragment unchanged.
     */
    private BeaconDetail beaconDetail;
    private ApplicationContext applicationContext;
    private FetchableImageView viewAccessibles;
    private FetchableImageView viewSignage;
    private FetchableImageView viewDeals;
    private FetchableImageView hotDeal;
    private FetchableImageView cancel;
    /**
     * Shared by all the buttons and overwritten for each one, so every listener removes itself
     * through its own view's observer rather than through this field.
     */
    private ViewTreeObserver vto;
    /**
     * When true, the cancel button is removed from the layout and given no handler.
     */
    private boolean fromMain;
    /**
     * When true, the back arrow is cleared but gets no click handler and no arrow image.
     */
    private boolean hideBack;

    public boolean isFromMain() {
        return fromMain;
    }

    public void setFromMain(final boolean fromMain) {
        this.fromMain = fromMain;
    }

    /**
     * The shared ApplicationContext is captured at construction; its API key is read later, at
     * draw time, to build each image URL.
     */
    public BeaconMain(){
        applicationContext = ApplicationContext.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

        final View view = inflater.inflate(R.layout.beacon_main, container, false);
        if (Build.VERSION.SDK_INT > 9) {
            final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // With no model, only the back-arrow setup below runs.
        if(beaconMessageModel != null){
            // Runs first so that buttons the model does not need leave the layout. The tests that
            // follow mirror its conditions, so a removed view is never looked up.
            removeUnwantedItems(view);
            final WebView merchantMsg = (WebView) view.findViewById(R.id.merchant_msg);
            // A null or empty message becomes "" before Utils.getWebViewContentFor wraps it. A
            // null encoding lets WebView use its default.
            merchantMsg.loadData(Utils.getWebViewContentFor(Utils.isNotEmptyOrNullString(beaconMessageModel.getMessage()) ? beaconMessageModel.getMessage() : ""), "text/html", null);

            if (Utils.isNotEmptyOrNullString(beaconMessageModel.getHotDealId())) {
                hotDeal = (FetchableImageView) view.findViewById(R.id.hot_deals);
                vto = hotDeal.getViewTreeObserver();
                // Width and height are known only after measurement. A button measured at 240 x
                // 96, for example, requests the image with w=240 and h=96, plus type and
                // Primary_id (the API key). The listener removes itself, so each view makes one
                // request.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        hotDeal.getViewTreeObserver().removeOnPreDrawListener(this);
                        final int finalHeight = hotDeal.getMeasuredHeight();
                        final int finalWidth = hotDeal.getMeasuredWidth();
                        final String URL = Utils.getUrlFor("specific_label.asp")
                                + Utils.getURLParamAfterEncoding("type", XmlConstants.getImageName("hotdeal"))
                                + Utils.getURLParamAfterEncoding("w", finalWidth + "")
                                + Utils.getURLParamAfterEncoding("h", finalHeight + "")
                                + Utils.getURLParamAfterEncoding("Primary_id", applicationContext.getApiKey());
                        hotDeal.setImage(URL);
                        return true;
                    }
                });

                hotDeal.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        showHotDeal();
                    }
                });
            }

            // Shown only when getNoOfDeals is non-empty; showViewDeals later uses that same string
            // as the search text.
            if (Utils.isNotEmptyOrNullString(beaconMessageModel.getNoOfDeals())) {
                viewDeals = (FetchableImageView) view.findViewById(R.id.view_deals);
                vto = viewDeals.getViewTreeObserver();

                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        viewDeals.getViewTreeObserver().removeOnPreDrawListener(this);
                         final int finalHeight = viewDeals.getMeasuredHeight();
                         final int finalWidth = viewDeals.getMeasuredWidth();
                        final String URL = Utils.getUrlFor("specific_label.asp")
                                + Utils.getURLParamAfterEncoding("type", XmlConstants.getImageName("deallist"))
                                + Utils.getURLParamAfterEncoding("w", finalWidth + "")
                                + Utils.getURLParamAfterEncoding("h", finalHeight + "")
                                + Utils.getURLParamAfterEncoding("Primary_id", applicationContext.getApiKey());
                        viewDeals.setImage(URL);
                        return true;
                    }
                });

                viewDeals.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        showViewDeals();
                    }
                });
            }

            // Accessibility and signage are always shown. Both open WebViewFragment, with the
            // search key "accessability" or "signage".
            viewAccessibles = (FetchableImageView) view.findViewById(R.id.view_accessible);
            vto = viewAccessibles.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    viewAccessibles.getViewTreeObserver().removeOnPreDrawListener(this);
                    final int finalHeight = viewAccessibles.getMeasuredHeight();
                    final int finalWidth = viewAccessibles.getMeasuredWidth();
                    final String URL = Utils.getUrlFor("specific_label.asp")
                            + Utils.getURLParamAfterEncoding("type", XmlConstants.getImageName("accesssory"))
                            + Utils.getURLParamAfterEncoding("w", finalWidth + "")
                            + Utils.getURLParamAfterEncoding("h", finalHeight + "")
                            + Utils.getURLParamAfterEncoding("Primary_id", applicationContext.getApiKey());
                    viewAccessibles.setImage(URL);
                    return true;
                }
            });

            viewAccessibles.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    showAccessibles("accessability");
                }
            });

            viewSignage = (FetchableImageView) view.findViewById(R.id.view_signage);
            vto = viewSignage.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    viewSignage.getViewTreeObserver().removeOnPreDrawListener(this);
                    final int finalHeight = viewSignage.getMeasuredHeight();
                    final int finalWidth = viewSignage.getMeasuredWidth();
                    final String URL = Utils.getUrlFor("specific_label.asp")
                            + Utils.getURLParamAfterEncoding("type", XmlConstants.getImageName("signage"))
                            + Utils.getURLParamAfterEncoding("w", finalWidth + "")
                            + Utils.getURLParamAfterEncoding("h", finalHeight + "")
                            + Utils.getURLParamAfterEncoding("Primary_id", applicationContext.getApiKey());
                    viewSignage.setImage(URL);
                    return true;
                }
            });
            viewSignage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    showAccessibles("signage");
                }
            });

            // Cancel exists only when the screen was not opened from main. It restarts
            // WelcomeActivity, which runs the launch routing again.
            if (!fromMain) {
                cancel = (FetchableImageView) view.findViewById(R.id.cancel);
                vto = cancel.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        cancel.getViewTreeObserver().removeOnPreDrawListener(this);
                        final int finalHeight = cancel.getMeasuredHeight();
                        final int finalWidth = cancel.getMeasuredWidth();
                        final String URL = Utils.getUrlFor("specific_label.asp")
                                + Utils.getURLParamAfterEncoding("type", XmlConstants.getImageName("cancel"))
                                + Utils.getURLParamAfterEncoding("w", finalWidth + "")
                                + Utils.getURLParamAfterEncoding("h", finalHeight + "")
                                + Utils.getURLParamAfterEncoding("Primary_id", applicationContext.getApiKey());
                        cancel.setImage(URL);
                        return true;
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        showHome();
                    }
                });
            }
        }
        // Runs even when the model is null, and it requires VipRewardsApplication.setBackIV to
        // have been called, because the view is used without a null check.
        Utils.clear(VipRewardsApplication.getBackIV());
        if (!hideBack) {
            // The 5000 ms value is passed to DebouncedOnClickListener. The back stack is popped
            // only when it holds an entry, so a tap on the first screen does nothing. The Thread
            // object is used only as a Runnable: runOnUiThread calls its run() on the main thread
            // and starts no new thread.
            VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000L) {
                @Override
                public void onDebouncedClick(final View v) {
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (getFragmentManager().getBackStackEntryCount() > 0) {
                                    getFragmentManager().popBackStackImmediate();
                                }
                            }
                        }));
                    }
                }
            });
            VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
        }
        return view;
    }

    /**
     * Removing a view from its parent, unlike hiding it, lets the layout close the gap. This
     * requires a non-null model and uses the same emptiness tests as onCreateView.
     */
    private void removeUnwantedItems(View view) {
        final ImageView hotDeal = (ImageView) view.findViewById(R.id.hot_deals);
        if(!Utils.isNotEmptyOrNullString(beaconMessageModel.getHotDealId())){
            ((ViewGroup)hotDeal.getParent()).removeView(hotDeal);
        }
        final ImageView viewDeals = (ImageView) view.findViewById(R.id.view_deals);
        if(!Utils.isNotEmptyOrNullString(beaconMessageModel.getNoOfDeals())){
            ((ViewGroup)viewDeals.getParent()).removeView(viewDeals);
        }
        final ImageView close = (ImageView) view.findViewById(R.id.cancel);
        if(fromMain){
            ((ViewGroup)close.getParent()).removeView(close);
        }
    }

    /**
     * Starts WelcomeActivity as a new activity, so the checks for internet, a saved key and GPS
     * run again.
     */
    private void showHome() {
        final Intent i = new Intent(getActivity(),WelcomeActivity.class);
        startActivity(i);
    }

    /**
     * Passes the key, the model and the detail to the web fragment, and marks that fragment as
     * opened from main.
     */
    private void showAccessibles(final String accorsing) {
        final WebViewFragment activity = new WebViewFragment();
        activity.setSearchKey(accorsing);
        activity.setFromMain(true);
        activity.setMsgModel(beaconMessageModel);
        activity.setBeaconDetail(beaconDetail);
        showView(activity);
    }

    /**
     * The deal count string becomes the search text, and the category and current-activity values
     * are cleared. These are set on the shared singleton, not handed to the fragment, so they stay
     * in place for any other reader.
     */
    private void showViewDeals() {
        final ApplicationContext applicationContext = ApplicationContext.getInstance();
        applicationContext.setSearchText(beaconMessageModel.getNoOfDeals());
        applicationContext.setCategoryName("");
        applicationContext.setCurrentActivity("");
        final ProductListingActivity activity = new ProductListingActivity();
        activity.setFromBeaconResponse(false);
        showView(activity);
    }

    /**
     * The Deal carries only its id; no other field is filled before it is handed to the detail
     * fragment.
     */
    private void showHotDeal() {
        final Deal d = new Deal();
        d.setId(beaconMessageModel.getHotDealId());
        final ProductDetailActivity activity = new ProductDetailActivity();
        ApplicationContext.getInstance().setCurrentActivity("");
        activity.setDeal(d);
        activity.setPrimaryView(true);
        showView(activity);
    }

    /**
     * Does nothing once the fragment is detached, because getActivity is then null. Each screen
     * replaces the tab content and is added to the back stack with no name, which is why the back
     * arrow's pop returns here. commit() throws IllegalStateException if the activity has already
     * saved its state.
     */
    private void showView(final Fragment activityWeb) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.realtabcontent, activityWeb);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }
    }

    public void setBeaconMessageModel(final BeaconMessageModel beaconMessageModel) {
        this.beaconMessageModel = beaconMessageModel;
    }

    public void setBeaconDetail(final BeaconDetail beaconDetail) {
        this.beaconDetail = beaconDetail;
    }

    public void setHideBack(boolean hideBack) {
        this.hideBack = hideBack;
    }

    public boolean isHideBack() {
        return hideBack;
    }

}
