/*
 * Shows a member's Rx card. Once the view exists, a worker thread fetches the card record from the
 * server. Only when member id, BIN, PCN and group are all present does it record a redemption
 * transaction for the deal it was given. A success reply sends an empty message to the handler,
 * which copies the four fields into the layout. setDeal, and normally setLatitude, setLongitude
 * and setQrcode, must be called before the view is created, because the worker thread reads those
 * fields. The worker shares the progress dialog in pd and dismisses it once the outcome of the
 * requests is handled.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.viprewards.data.DealDetailModel;
import com.application.viprewards.data.RxModel;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.ImageAdapter;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RxActivity extends Fragment {

	/**
	 * Kept so the handler can find the card TextViews after the request finishes; set in
	 * onCreateView.
	 */
	private View view;
	EditText searchBox = null;
	ActionBar actionBar;
	ApplicationContext applicationContext;
	ActionBar.Tab tab;
	RelativeLayout.LayoutParams relativeParams;
	RelativeLayout parent;
	ImageButton call, locate, reply, favourite;
	ProgressDialog pd;
	private ViewPager viewPager;
	private ImageAdapter adapter;
	private Document doc;
	/**
	 * Deal being redeemed; doTransaction reads its id, status, offer type and offer, so it must be
	 * set before onViewCreated runs.
	 */
	private DealDetailModel deal;
	private String latitude;
	private String longitude;
	private Button otherlocation;
	RelativeLayout middle, bottom;
	/**
	 * Card parsed from the last record of the response; set back to null when the transaction
	 * fails, so the handler shows the not-in-system message.
	 */
	RxModel dModel;
	private String qrcode;
	TextView title;
	WebView description;
	String category;
	String baseUrl;
	Button share = null;
	ImageButton saved = null;
	File pictureFile;
	private ImageView addFavourite;
	List<String> photoList;
	
	@Override
	public void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Routes uncaught exceptions from any thread, including the worker started in
		// callServerForData, to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		view = inflater.inflate(R.layout.activity_rx_card, container, false);
		// Above API 9 the thread policy is replaced with one that permits everything, so
		// StrictMode reports no disk or network access on this thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		applicationContext = ApplicationContext.getInstance();
		
		Button homeBtn = (Button) view.findViewById(R.id.home);
		homeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					// The Thread object is only passed as a Runnable: its run executes on the UI
					// thread and no new thread starts.
					activity.runOnUiThread(new Thread(new Runnable() {
						public void run() {
							// Pops only when there is an entry, so an empty back stack leaves the
							// screen as it is.
							if (getFragmentManager().getBackStackEntryCount() > 0) {
								getFragmentManager().popBackStackImmediate();
							}
						}
					}));
				}
			
				
			}
		});
		Utils.setLogo(view, getActivity());
		return view;
	}

	public void callServerForData() {
		pd = Utils.showProgressDialog(getActivity(), "",
				"Loading Rx Card..", true, false, pd);
		// Network access and parsing run off the UI thread; the result reaches the views only
		// through handler.
		new Thread(new Runnable() {
			public void run() {
				
				String url = Utils.getUrlFor("/Get_Insurnace_Card.asp")
						+ Utils.getURLParamAfterEncoding("Primary_ID",
								applicationContext.getApiKey())
						+ Utils.getURLParamAfterEncoding("lat", latitude)
						+ Utils.getURLParamAfterEncoding("long", longitude);
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url);
				doc = parser.getDomElement(xml);

				if (doc != null) {
					NodeList nl = doc.getElementsByTagName("record");
					if(nl.getLength()>0)
					{
						// Each record overwrites dModel, so with three records only the third is
						// kept.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							dModel = Utils.mapRx(parser, e);
						}
						// A card with any missing field is reported instead of redeemed
						if(dModel!=null && (!Utils.isNotEmptyOrNullString(dModel.getMemberId())||!Utils.isNotEmptyOrNullString(dModel.getBin())||
								!Utils.isNotEmptyOrNullString(dModel.getPcn())||!Utils.isNotEmptyOrNullString(dModel.getGroup())))
						{
							Utils.showMessage("Your Rx info is not available. Please update in your Dashboard.",getActivity());
							Utils.dismissProgressDialog(getActivity(), pd);
						}
						else  {
							doTransaction(pd);
						}
					}
					else
					{
						Utils.showMessage(
								"Your Rx info is not available. Please update in your Dashboard.", getActivity());
						Utils.dismissProgressDialog(getActivity(),
								pd);
					}
				} else {
					Utils.showExitAlert(getActivity());
					Utils.dismissProgressDialog(getActivity(),
							pd);
				}

			}
		}).start();
	}

	/**
	 * Created when the fragment is constructed, so messages run on that thread's looper; in this
	 * class the only sender is doTransaction after a success reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(dModel!=null)
			{
			TextView tx = (TextView) view.findViewById(R.id.membId);
			tx.setText(dModel.getMemberId());

			TextView tx1 = (TextView) view.findViewById(R.id.binId);
			tx1.setText(dModel.getBin());

			applicationContext.setTitle("Rx Card");
			TextView tx2 = (TextView) view.findViewById(R.id.pcnId);
			tx2.setText(dModel.getPcn());

			TextView tx3 = (TextView) view.findViewById(R.id.group);
			tx3.setText(dModel.getGroup());
			}
			else
			{
				Utils.showMessage("Your Rx Card is not in the system. Please update in your Member Dashboard.",getActivity());
			}
		}
	};

	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Starts the fetch as soon as the view exists, so setDeal and the location setters must
		// already have been called.
		callServerForData();
	}

	/**
	 * Runs on the worker thread from callServerForData after the card check, and dismisses
	 * myPd_ring whatever the reply was.
	 */
	private void doTransaction(ProgressDialog myPd_ring) {
		// Fixed parameters come first; deal, member, location and date values are appended
		// encoded.
		String url = Utils.getUrlFor("transactions.asp")
				+ "&system_group=1&Pay_To_ID=1&IP_Address=203.0.113.10&Start_Currency=USD&End_Currency=USD&Location=Express+Mobile+Application&Terminal=&Fee=0.00&Credit=0.00&Surcharge=0.00&Discount=0.00&Cost=0.00";
		url += Utils.getURLParamAfterEncoding("Provider_ID", deal.getId())
				+ Utils.getURLParamAfterEncoding("Primary_ID",
						applicationContext.getApiKey())
				+ Utils.getURLParamAfterEncoding("Charge_number",
						applicationContext.getUserName())
				+ Utils.getURLParamAfterEncoding("lat", latitude)
				+ Utils.getURLParamAfterEncoding("long", longitude)
				+ Utils.getURLParamAfterEncoding("location_date",
						Utils.getFormatedToday());
		// Status must equal "Paid" exactly, case included, to choose the first Product_ID; the
		// Description is the same in both branches.
		if (deal.getStatus().equals("Paid")) {
			url += Utils.getURLParamAfterEncoding("Description",
					"Discount Redemption")
					+ Utils.getURLParamAfterEncoding("Product_ID", "4070");
		} else {
			url += Utils.getURLParamAfterEncoding("Description",
					"Discount Redemption")
					+ Utils.getURLParamAfterEncoding("Product_ID", "4069");
		}

		// Only a "$" offer type, in any letter case, sends the offer as Amount; any other type
		// sends "0.00".
		if (deal.getOfferType().equalsIgnoreCase("$"))
			url += Utils.getURLParamAfterEncoding("Amount",
					Utils.encodeURL(deal.getOffer()));
		else
			url += Utils.getURLParamAfterEncoding("Amount",
					Utils.encodeURL("0.00"));

		// qrcode is sent only when it is non-empty.
		if (Utils.isNotEmptyOrNullString(qrcode))
			url += Utils.getURLParamAfterEncoding("qrcode", qrcode);

		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(url);

		if (xml != null) {
			// Success means the reply's message tag contains "Success"; anything else clears
			// dModel so the card is not filled in.
			if (Utils.getXmlTagValue(xml, "message").contains("Success")) {
				handler.sendEmptyMessage(0);
			} else {
				dModel=null;
				Utils.showMessage("Failed to get Rx Coupon", getActivity());
			}
		} else
			Utils.showExitAlert(getActivity());
		// Dismissed after success, failure and a missing reply alike.
		Utils.dismissProgressDialog(getActivity(), myPd_ring);
	}

	public void setDeal(DealDetailModel deal) {
		this.deal = deal;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the dialog when the fragment pauses, so it is not left showing after this
		// screen goes away.
		Utils.dismissProgressDialog(getActivity(), pd);
	}
}
