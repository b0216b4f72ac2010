/*
 * Shows one deal's detail screen as a fragment and, depending on the accessibility flag, either
 * loads the deal from List_Deal.asp by dealId or records a redemption on transactions.asp for the
 * deal passed in through setdModel. onCreateView starts a worker thread that runs one of these two
 * requests. When the request succeeds, it posts to handler, whose handleMessage runs fillData.
 * fillData binds dModel to the views and wires the donate or accessible-features button, dialing,
 * the map, rating and favorites. The setters must be called before the view is created, because
 * onCreateView and the request methods read those fields. The rating popup reports back through
 * the PopupHandler success callback.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.viprewards.beacon.WebViewFragment;
import com.application.viprewards.data.DealDetailModel;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.TriangleShapeView;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;
import com.applidium.shutterbug.FetchableImageView;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InstoreRedeemActivity extends BeaconRespondableFragment implements PopupHandler {

    /**
     * Root of the inflated layout; fillData looks up every widget through it, so it must be set
     * before handler fires.
     */
    View view;
    Map<String, String> map;
    TextView title;
    /**
     * The deal being shown: the transaction path uses the one given to setdModel, and
     * callServerForData replaces it with the parsed record.
     */
    private DealDetailModel dModel;
    private String qrcode;
    private String dealId;
    /**
     * Chooses the fetch path over the transaction path, and in fillData switches the screen to
     * accessible-feature styling.
     */
    private boolean accessibility;
    /**
     * A single progress dialog shared by the initial load and the favorite add; onPause also
     * dismisses it.
     */
    private ProgressDialog myPd_ring = null;
    private String latitude, longitude;
    private ImageView rating;
    private ImageView favorite;
    RelativeLayout parent;
    /**
     * Chooses which instruction fields getInstructionString reads (1, 2 or 3); type 2 also hides
     * the show-to-merchant triangle.
     */
    private int type;
    EditText searchBox = null;
    /**
     * When not empty, it is appended as a "choice" parameter to every request this screen builds.
     */
    private String choice;

    public boolean isAccessibility() {
        return accessibility;
    }

    public void setAccessibility(boolean accessibility) {
        this.accessibility = accessibility;
    }

    public String getDealId() {
        return dealId;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the default handler for uncaught exceptions on every thread in the process, not
        // only for this fragment.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this.getActivity()));
        view = inflater.inflate(R.layout.activity_instore_redeem, container, false);
        // The permit-all policy allows network calls on the main thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        applicationContext = ApplicationContext.getInstance();

        Utils.clear(VipRewardsApplication.getBackIV());
        // The back image view is shared through VipRewardsApplication, so each screen replaces its
        // listener; here it pops the back stack, with 5000 ms passed to the debouncer.
        VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000L) {
            @Override
            public void onDebouncedClick(View view) {
                FragmentActivity activity = InstoreRedeemActivity.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            // Pops only when there is an entry, so a tap on an empty back stack
                            // does nothing.
                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStackImmediate();

                            }
                        }
                    }));
                }
            }
        });
        VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
        // Shown before the worker starts; both doTransaction and callServerForData dismiss it at
        // the end of every outcome.
        myPd_ring = Utils.showProgressDialog(this.getActivity(), "", "Loading please wait..", true, false, myPd_ring);
        if (type == 2) {
            TriangleShapeView tv = (TriangleShapeView) view.findViewById(R.id.showtomerchant);
            tv.setVisibility(View.INVISIBLE);
        }

        // Both paths run on a worker thread, and their result reaches the views through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (accessibility) {
                    callServerForData();
                } else {
                    doTransaction();
                }
            }
        }).start();
        return view;
    }

    /**
     * Builds the redemption request from fixed transaction fields plus the deal, user and
     * location, sends it, and on a success message runs fillData with the dModel set beforehand.
     * dModel must not be null, because its id, status and offer type are read without checks.
     */
    public void doTransaction() {
        String url = Utils.getUrlFor("transactions.asp") + "&system_group=1" +
                "&Pay_To_ID=1" +
                "&IP_Address=203.0.113.132" +
                "&Start_Currency=USD" +
                "&End_Currency=USD" +
                "&Location=Express+Mobile+Application" +
                "&Terminal=" +
                "&Fee=0.00" +
                "&Credit=0.00" +
                "&Surcharge=0.00" +
                "&Discount=0.00" +
                "&Cost=0.00";

        // Latitude and longitude here come from setLatitude and setLongitude, not from
        // applicationContext as in callServerForData.
        url += Utils.getURLParamAfterEncoding("Provider_ID", dModel.getId()) +
                Utils.getURLParamAfterEncoding("Primary_ID", applicationContext.getApiKey()) +
                Utils.getURLParamAfterEncoding("Charge_number", applicationContext.getUserName()) +
                Utils.getURLParamAfterEncoding("lat", latitude) +
                Utils.getURLParamAfterEncoding("long", longitude) +
                Utils.getURLParamAfterEncoding("location_date", Utils.getFormatedToday());

        if (Utils.isNotEmptyOrNullString(getChoice())) {
            url += Utils.getURLParamAfterEncoding("choice", getChoice());
        }


        // The Product_ID depends on the deal's own status, not on the member type; a status other
        // than exactly "Paid" takes the second value.
        if (dModel.getStatus().equals("Paid")) {
            url += Utils.getURLParamAfterEncoding("Description", "Discount Redemption") +
                    Utils.getURLParamAfterEncoding("Product_ID", "4070");

        } else {
            url += Utils.getURLParamAfterEncoding("Description", "Discount Redemption") +
                    Utils.getURLParamAfterEncoding("Product_ID", "4069");

        }


        // Only "$" offers send their offer value as the amount, which passes through encodeURL
        // before the parameter helper. For example, an offer of 5.00 sends that value, while a
        // percentage offer sends 0.00.
        if (dModel.getOfferType().equalsIgnoreCase("$")) {
            url += Utils.getURLParamAfterEncoding("Amount", Utils.encodeURL(dModel.getOffer()));
        } else {
            url += Utils.getURLParamAfterEncoding("Amount", Utils.encodeURL("0.00"));
        }
        if (Utils.isNotEmptyOrNullString(qrcode)) {
            url += Utils.getURLParamAfterEncoding("qrcode", qrcode);
        }


        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(url);
        // A null body means the request returned nothing, and the exit alert is shown instead of a
        // message.
        if (xml != null) {
            String message = Utils.getXmlTagValue(xml, "message");
            // A substring match: any message tag containing "Success" counts as a redemption.
            if (message.contains("Success")) {
                handler.sendEmptyMessage(0);
            } else {
                Utils.showMessage("Unable to process redeem", this.getActivity());
            }
        } else {
            Utils.showExitAlert(this.getActivity());
        }
        Utils.dismissProgressDialog(this.getActivity(), myPd_ring);
    }

    /**
     * Loads the deal by dealId (P4) with the API key (P5) and the stored location, parses every
     * "record" element into dModel, and posts to handler once at least one record was found.
     */
    public void callServerForData() {
        String url = Utils.getUrlFor("List_Deal.asp") +
                Utils.getURLParamAfterEncoding("P4", dealId) +
                Utils.getURLParamAfterEncoding("P5", applicationContext.getApiKey()) +
                Utils.getURLParamAfterEncoding("lat", applicationContext.getLatitude()) +
                Utils.getURLParamAfterEncoding("long", applicationContext.getLongtitude());
        if (Utils.isNotEmptyOrNullString(getChoice())) {
            url += Utils.getURLParamAfterEncoding("choice", getChoice());
        }


        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(url);
        // If parsing yields no document, including when the fetch returned nothing, the exit alert
        // is shown.
        Document doc = parser.getDomElement(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("record");
            if (nl.getLength() > 0) {
                // Each record overwrites dModel, so the last one wins; with three records, the
                // third is shown.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    dModel = Utils.mapDealDetailModel(parser, e);
                }
                // Posted once after the loop, however many records there were.
                handler.sendEmptyMessage(0);
            } else {
                Utils.showMessage("Data Does Not Exist", this.getActivity());
            }
        } else {
            Utils.showExitAlert(this.getActivity());
        }
        Utils.dismissProgressDialog(this.getActivity(), myPd_ring);
    }

    /**
     * Runs fillData for every message, whatever its what value, so the worker methods can use
     * sendEmptyMessage(0).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            fillData();
        }

    };

    /**
     * Posted after a favorite add succeeds; it marks the icon and removes its listener so the deal
     * cannot be added again from this screen.
     */
    private Handler updateIconFav = new Handler() {
        public void handleMessage(Message msg) {
            favorite.setImageResource(R.drawable.favorite_selected_v2);
            favorite.setOnClickListener(null);
        }

    };

    /**
     * Posted from success() once a rating is accepted; it marks the star icon and stops it from
     * opening another popup.
     */
    private Handler updateIconRate = new Handler() {
        public void handleMessage(Message msg) {
            rating.setImageResource(R.drawable.rate_selected_v2);
            rating.setOnClickListener(null);
        }

    };

    /**
     * Does nothing when dModel is null, which leaves the layout unfilled.
     */
    private void fillData() {
        if (dModel != null) {

            String status = applicationContext.getMemberType();
            if (status.equals("Paid")) {

            }
            if (dModel.getOfferType().equals("$")) {
                String s = "$ " + dModel.getOffer();
            }


            TextView tx = (TextView) view.findViewById(R.id.brandName);
            tx.setText(dModel.getBrandName());
            String imageUrl = dModel.getBrandImage();
            // The URL is checked again after trimming, so the image is set only if something is
            // left once the whitespace is removed.
            if (Utils.isNotEmptyString(imageUrl)) {

                imageUrl = dModel.getBrandImage().trim();
                FetchableImageView iv = (FetchableImageView) view.findViewById(R.id.brand_image);
                if (Utils.isNotEmptyString(imageUrl)) {
                    int index = imageUrl.lastIndexOf("/");
                    iv.setImage(Utils.getEncodedUrlForShutter(imageUrl));
                }
            }
            TextView tx1 = (TextView) view.findViewById(R.id.title);
            tx1.setText(dModel.getSummary());
            // Stores the brand name as the title on the shared application context.
            applicationContext.setTitle(dModel.getBrandName());


            TextView tx2 = (TextView) view.findViewById(R.id.address);
            String address = Utils.getAddressFromDealDetail(dModel);
            tx2.setText(address);

            WebView webview = (WebView) view.findViewById(R.id.content);
            // An empty or null description falls back to this text before it is wrapped for the
            // WebView.
            String summary = "Description Not Available";
            if (Utils.isNotEmptyOrNullString(dModel.getDescription())) {
                summary = dModel.getDescription();
            }
            summary = Utils.getWebViewContentFor(summary);
            webview.loadData(summary, "text/html", null);

            WebView webview1 = (WebView) view.findViewById(R.id.instruction);

            // The instruction text depends on type; see getInstructionString.
            String writeString = Utils.getWebViewContentFor(
                    getInstructionString(dModel));

            webview1.loadData(writeString, "text/html", null);


            TextView tx3 = (TextView) view.findViewById(R.id.purchaseBy);
            tx3.setText(dModel.getEndDate());

            TextView tx4 = (TextView) view.findViewById(R.id.limitPerUser);
            // Shows the first limit that is greater than zero, in the order week, month, year. For
            // example, week "0" and month "2" give "2 per month"; if all three are zero, it shows
            // "Unlimited".
            if (Utils.getNumericOrZero(dModel.getMaxRedeemWeek()) > 0)
                tx4.setText(dModel.getMaxRedeemWeek() + " per week");
            else if (Utils.getNumericOrZero(dModel.getMaxRedeemMonth()) > 0)
                tx4.setText(dModel.getMaxRedeemMonth() + " per month");
            else if (Utils.getNumericOrZero(dModel.getMaxRedeemYear()) > 0)
                tx4.setText(dModel.getMaxRedeemYear() + " per year");
            else
                tx4.setText("Unlimited");

            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText(dModel.getSummary());
            TextView tv1 = (TextView) view.findViewById(R.id.title2);
            tv1.setVisibility(View.GONE);

            // In accessibility mode it opens the accessible-features list; otherwise it opens the
            // donation page in a browser, with the username as a parameter.
            Button earn = (Button) view.findViewById(R.id.earnButton);
            earn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (accessibility) {
                        accessClicked(dModel);
                    } else {
                        // Fetches the singleton again at click time before reading the username.
                        applicationContext = ApplicationContext.getInstance();
                        String url = "https://rewards.example/foundation/donate_savings.asp?";
                        url += Utils.getURLParamAfterEncodingWithoutSeperator("Username", applicationContext.getUserName());

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);

                    }
                }

            });


            ImageView call = (ImageView) view.findViewById(R.id.call);
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Dials only when a contact number exists; a "+" is put in front of the stored
                    // number.
                    if (Utils.isNotEmptyOrNullString(dModel.getContactNumber())) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + dModel.getContactNumber()));
                        startActivity(i);
                    } else {
                        Utils.showMessage("We’re sorry. Contact information unavailable.", InstoreRedeemActivity.this.getActivity());
                    }
                }
            });


            ImageView map = (ImageView) view.findViewById(R.id.map);
            map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Utils.showMap(dModel, InstoreRedeemActivity.this);

                }

            });


            // A deal already rated gets the selected icon and no listener. Otherwise, a tap opens
            // RatingPopup with this fragment as its PopupHandler, and success() then updates the
            // icon.
            rating = (ImageView) view.findViewById(R.id.star);
            if (Utils.getIntegerFor(dModel.getRated()) > 0) {
                rating.setImageResource(R.drawable.rate_selected_v2);
            } else {
                rating.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RatingPopup popup = new RatingPopup(InstoreRedeemActivity.this, dModel, InstoreRedeemActivity.this);
                        popup.show();

                    }
                });
            }
            favorite = (ImageView) view.findViewById(R.id.fav);
            // Adds the deal to favorites on a worker thread, showing its own progress message on
            // the shared dialog.
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {


                    myPd_ring = Utils.showProgressDialog(InstoreRedeemActivity.this.getActivity(), "", "Adding To Favorites..", true, false, myPd_ring);
                    new Thread(new Runnable() {
                        public void run() {
                            String outPut = null;
                            String url = Utils.getUrlFor("Favorites.asp") +
                                    Utils.getURLParamAfterEncoding("Action", "Add") +
                                    Utils.getURLParamAfterEncoding("P4", applicationContext.getApiKey()) +
                                    Utils.getURLParamAfterEncoding("P5", dModel.getId());

                            if (Utils.isNotEmptyOrNullString(getChoice())) {
                                url += Utils.getURLParamAfterEncoding("choice", getChoice());
                            }

                            HttpUploader uploader = new HttpUploader(InstoreRedeemActivity.this.getActivity());
                            try {
                                // Blocks this worker until the uploader's result is available; an
                                // interrupt or execution failure leaves outPut null, which leads
                                // to the exit alert.
                                outPut = uploader.execute(url).get();
                            } catch (InterruptedException | ExecutionException e) {

                            }
                            try {
                                if (outPut != null) {
                                    String status = Utils.getXmlTagValue(outPut, "action");
                                    String errorRecord = Utils.getXmlTagValue(outPut, "error_record");

                                    // "complete" in the action tag means the add worked;
                                    // otherwise, a non-empty error_record is reported as an
                                    // existing favorite.
                                    if (status.equalsIgnoreCase("complete")) {
                                        Utils.showMessage("Added to Favorites", InstoreRedeemActivity.this.getActivity());
                                        updateIconFav.sendEmptyMessage(0);
                                    } else {
                                        if (Utils.isNotEmptyString(errorRecord))
                                            Utils.showMessage("Already a Favorite", InstoreRedeemActivity.this.getActivity());
                                        else
                                            Utils.showMessage("Cannot Add To Favorites", InstoreRedeemActivity.this.getActivity());

                                    }
                                } else {
                                    Utils.showExitAlert(InstoreRedeemActivity.this.getActivity());
                                }
                                Utils.dismissProgressDialog(InstoreRedeemActivity.this.getActivity(), myPd_ring);
                            } catch (Exception e) {
                                Utils.showExitAlert(InstoreRedeemActivity.this.getActivity());
                            }
                        }
                    }).start();
                }
            });
            // For a deal that is already favorited, this removes the listener set just above and
            // shows the selected icon.
            if (Utils.getIntegerFor(dModel.getFavorited()) > 0) {
                favorite.setImageResource(R.drawable.favorite_selected_v2);
                favorite.setOnClickListener(null);
            }


            setAccessibleAndSignAge(dModel, view);

            // Accessibility mode restyles the button and triangle, then removes the coupon header,
            // limit, purchase-by and instruction containers from their parents.
            if (accessibility) {
                TextView tv2 = (TextView) view.findViewById(R.id.descriptionHeader);
                tv2.setText("Description");
                earn.setBackgroundColor(Color.parseColor("#00157F"));
                TriangleShapeView sm = (TriangleShapeView) view.findViewById(R.id.showtomerchant);
                sm.setBackgroundColor("#00157F");
                sm.setText("Accessible Feature");
                earn.setText("View All Accessible Features");

                View coupBg = view.findViewById(R.id.coup_head_bg);
                TextView coupTitle = (TextView) view.findViewById(R.id.coup_head_title);
                coupTitle.setText("");
                View purCont = view.findViewById(R.id.purchaseByCont);
                View ltCont = view.findViewById(R.id.limitPerUserCont);
                View instCont = view.findViewById(R.id.instructionCont);
                ((ViewGroup) coupBg.getParent()).removeView(coupBg);
                ((ViewGroup) ltCont.getParent()).removeView(ltCont);
                ((ViewGroup) purCont.getParent()).removeView(purCont);
                ((ViewGroup) instCont.getParent()).removeView(instCont);
            }


        }
    }

    /**
     * Turns the accessibility and signage icons on or off from the deal's flags. Accessibility
     * counts only for "true", ignoring case; signage accepts "true" or "1".
     */
    private void setAccessibleAndSignAge(final DealDetailModel dealMap, View vi) {

        ImageView access = (ImageView) vi.findViewById(R.id.access);
        ImageView verified = (ImageView) vi.findViewById(R.id.verified);
        if ("true".equalsIgnoreCase(dealMap.getAccessibility())) {
            access.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accessClicked(dealMap);


                }
            });
            access.setImageResource(R.drawable.accessibility_active);
        } else {
            // An empty listener replaces any earlier one, so taps on an inactive icon do nothing;
            // the verified mark is hidden as well.
            access.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                }
            });
            verified.setVisibility(View.INVISIBLE);
        }
        ImageView sign = (ImageView) vi.findViewById(R.id.sign);
        if ("true".equalsIgnoreCase(dealMap.getSignage())
                || "1".equalsIgnoreCase(dealMap.getSignage())) {
            sign.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    signClicked(dealMap);

                }
            });
            sign.setImageResource(R.drawable.signage_active);
        } else {
            sign.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Posts to the UI thread so it can also be called from fillData's button; it does nothing when
     * the fragment is detached.
     */
    public void accessClicked(final DealDetailModel item) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showAccessibles("accessability", item.getId());
                }
            });

        }
    }

    public void signClicked(final DealDetailModel item) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showAccessibles("signage", item.getId());
                }
            });

        }
    }

    /**
     * Replaces the tab content and adds the change to the back stack, so the back arrow's
     * popBackStackImmediate returns to this screen.
     */
    private void showView(Fragment activityWeb) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.realtabcontent, activityWeb);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Opens a WebViewFragment keyed by accorsing ("accessability" or "signage") for the given deal
     * id.
     */
    private void showAccessibles(String accorsing, String dealId) {
        WebViewFragment activity = new WebViewFragment();
        activity.setSearchKey(accorsing);
        activity.setDealId(dealId);
        showView(activity);
    }


    /**
     * Picks the instruction HTML by type. Type 1 uses the redeem instructions only when they are
     * present; when they are empty, it falls through to the final else and returns "No Special
     * Instruction". Types 2 and 3 fall back first to text built from the online URL or the phone
     * number, with the redeem code in bold when present. For example, type 3 with no mobile
     * instructions, a phone and code ABC gives "...call <phone> and provide code, <b>ABC</b> when
     * requested."
     */
    private String getInstructionString(DealDetailModel dd) {
        String text = "";
        if (type == 1 && Utils.isNotEmptyOrNullString(dd.getRdmInstr())) {
            text = dd.getRdmInstr();
        } else if (type == 2) {
            if (Utils.isNotEmptyOrNullString(dd.getOnlineRdmInstr())) {
                text = dd.getOnlineRdmInstr();
            } else if (Utils.isNotEmptyOrNullString(dd.getOnlineUrl())) {
                text = "To redeem this offer, <a href='" + dd.getOnlineUrl() + "' target='_blank'>click here </a> and discount is automatically applied.";
                if (Utils.isNotEmptyOrNullString(dd.getRedeemCode())) {
                    text = text + " Use the coupon code <b>" + dd.getRedeemCode() + "</b>.";
                }
            } else {
                text = "No Special Instruction";
            }
        } else if (type == 3) {
            if (Utils.isNotEmptyOrNullString(dd.getMobileRdmInstr())) {
                text = dd.getMobileRdmInstr();
            } else if (Utils.isNotEmptyOrNullString(dd.getRedeemPhone())) {
                text = "To redeem this offer by phone, call " + dd.getRedeemPhone();
                if (Utils.isNotEmptyOrNullString(dd.getRedeemCode())) {
                    text = text + " and provide code, <b>" + dd.getRedeemCode() + "</b> when requested.";
                }
            } else {
                text = "No Special Instruction";
            }
        } else {
            text = "No Special Instruction";
        }
        return text;
    }

    /**
     * Needed before the view is created in the transaction path, because doTransaction reads the
     * deal without loading it.
     */
    public void setdModel(DealDetailModel dModel) {
        this.dModel = dModel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void success() {
        updateIconRate.sendEmptyMessage(0);
    }

    @Override
    public void failed(String message) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the hosting activity as the foreground one each time the fragment resumes.
        ApplicationContext.getInstance().setForegroundActivity(this.getActivity());
    }

    @Override
    public void onPause() {
        // Dismisses any dialog still showing before the pause completes.
        Utils.dismissProgressDialog(getActivity(), myPd_ring);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getChoice() {
        return choice;
    }
}
