/*
 * Collects a merchant's details in a one-section form and submits them as a query string to the
 * server's usersxml.asp endpoint. getSection declares the fields under the model keys that
 * initForm, valid and submit read, so a key changed in one place must change in all of them.
 * Tapping submit runs valid, which stops at the first empty required field, and only then does
 * submit build the URL and pass it to getList. getList sends the request on a new thread, keeps
 * the progress dialog in the shared pd field, and reports success when the reply's Primary_ID is
 * positive. onPause closes that same dialog.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.application.viprewards.db.USDatabaseHelper;
import com.application.viprewards.nexus.FragmentFormActivity;
import com.application.viprewards.nexus.controllers.EditTextController;
import com.application.viprewards.nexus.controllers.FormSectionController;
import com.application.viprewards.nexus.controllers.SearchableSelectionController;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;

@SuppressLint("ShowToast") public class AddDealActivity extends FragmentFormActivity implements Runnable {

	Button back;
	EditText brandName,  address,summary, terms,
			description,  dealOffer,  managername,phone;
	/**
	 * Model keys shared by getSection, initForm, valid and submit; each names one form element and
	 * the value stored for it.
	 */
	private static String MERCHANT_NAME = "merchantName", ADDRESS = "address", CITY = "city", STATE = "state", COUNTRY = "country", PHONE = "phone", CONTACT_NAME = "contactName", ZIPCODE = "zipCode";

	
	String url, baseUrl;

	/**
	 * Shared between getList's worker thread and onPause, which both dismiss it.
	 */
	ProgressDialog pd;


	private Button submit;

	List<HashMap<String, String>> cityList, stateList,countryList;
	static Button city, state;
	static String country_id, state_id, city_id;

	private Activity activity;
	XMLParser parser;
	String xml;
	Document doc;
	View view;
	ApplicationContext applicationContext;

	PostingAdapter adapter;
	RelativeLayout.LayoutParams relativeParams;
	PropertyReader reader;
	protected boolean searchByZipcodeFlag;
	private ArrayList<String> zipcodeList;
	
	public AddDealActivity() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Installed process-wide each time the view is created, replacing any earlier default
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));

		view = inflater.inflate(R.layout.activity_add_deal, container, false);

		// Relaxes the thread policy to permit all operations on API levels above 9.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);
		}

		submit = (Button) view.findViewById(R.id.submitButton);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				submit();			
				
			}
		});
		// Passes the inflated view and the id of the container that holds the form elements to the
		// base class.
		super.setupForm(view, R.id.form_elements_container); 
		Utils.clear(VipRewardsApplication.getBackIV());

		return view;
	}
	
	// Initialize default value.
	@Override
	protected void initForm() {
		// Prefills Country, the only field given a starting value here.
		getModel().setValue(COUNTRY, "United States");
	}

	private void submit() {
		if (valid()) {
			
			String url = Utils.getUrlFor("usersxml.asp");
			String urlParams = "Person_cell=&Person_Fax=&Person_ID=&Person_ID_Type=&User_Name=&Person_First=&Person_Address1=&Company_Address2=&Company_Address3=&Person_City=&Company_State=&Person_ZipCode=&Person_Country=&Company_Customer_Service_Email=&Person_Sales_Email=&Company_Service_Email=&Person_phone=&Company_Fax_Number=&Company_Tax_ID=&Company_Person_Phone_Number=&Company_Person_Email=&Company_Logo=&Company_Caption=&Default_Currency=USD&Default_Language=English&System_Group=&Referred_By=&Documentation=&Primary_ID=1&Entry_Type_ID=Merchant&Person_Middle=&Person_Address3=&Person_Address2=&Password=&Person_email=&Person_Last=&Person_State=&Action=9";
			// Every blank template parameter gets an encoded space, so "Person_cell=&" becomes
			// "Person_cell=" plus the encoded space plus "&". Only a blank followed by "&"
			// matches, which is why the template ends with "Action=9". Company_State appears
			// twice: once blank from the template and once with the model value. An optional
			// field left blank has no model value and is sent empty.
			urlParams = (urlParams.replaceAll("=&", "=" + Utils.encodeURL(" ") + "&"))
					+ "&" + "Company_Contact_Person" + "=" + Utils.encodeURL(Objects.toString(getModel().getValue(CONTACT_NAME), "")) + "&" 
					+ "Company_Address1" + "=" + Utils.encodeURL(Objects.toString(getModel().getValue(ADDRESS), "")) + "&" 
					+ "Company_City" + "=" + Utils.encodeURL(""+getModel().getValue(CITY)) + "&" 
					+ "Company_State" + "=" + Utils.encodeURL(""+getModel().getValue(STATE)) + "&" 
					+ "Company_ZipCode" + "=" + Utils.encodeURL(Objects.toString(getModel().getValue(ZIPCODE), "")) + "&" 
					+ "Company_Phone_Number" + "=" + Utils.encodeURL(""+getModel().getValue(PHONE)) + "&" 
					+ "Company_Name" + "=" + Utils.encodeURL(""+getModel().getValue(MERCHANT_NAME)) + "&" 
					+ "Company_Country" + "=" + Utils.encodeURL(""+getModel().getValue(COUNTRY)) + ""; 
			// The request is made only after validation passes; getList returns at once and does
			// its work on its own thread.
			getList(url + urlParams);
			
		}
	}
	
	private boolean valid() {
		// Checks run in the order merchant name, city, state, phone; the first empty one shows its
		// message and the chain yields false, so later fields are not checked. Prepending "" turns
		// a missing value into the text "null", so how such a value is judged rests with
		// Utils.isNotEmptyOrNullString.
		return 
			!Utils.isNotEmptyOrNullString(""+getModel().getValue(MERCHANT_NAME)) ? showValidationError("Merchant Name  should not be empty")
			: !Utils.isNotEmptyOrNullString(""+getModel().getValue(CITY)) ? showValidationError("City should not be empty")
			: !Utils.isNotEmptyOrNullString(""+getModel().getValue(STATE)) ? showValidationError("State should not be empty")
			: !Utils.isNotEmptyOrNullString(""+getModel().getValue(PHONE)) ? showValidationError("Phone not valid")
			: true;
	}
	
	/**
	 * Returns false every time so it can serve as a branch result in valid's conditional chain.
	 */
	private boolean showValidationError(String msg) {
		Utils.showMessage(msg, getActivity());
		return false;
	}
	

	/**
	 * Left empty; all view setup happens in onCreateView.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
	}

	@Override
	protected FormSectionController getSection() {
		// The four elements built with a trailing true are the same four fields that valid
		// requires.
		FormSectionController section = new FormSectionController(getActivity(), "Personal Info");
		
		section.addElement(new EditTextController(getActivity(), MERCHANT_NAME, "Merchant name", null, true));
		section.addElement(new EditTextController(getActivity(), ADDRESS, "Address"));
		section.addElement(new EditTextController(getActivity(), CITY, "City", null, true));
		
		// State dropdown backed by the local US database
		section.addElement(new SearchableSelectionController(getActivity(), STATE, "State", true, 
				"", new SearchableSelectionController.SelectionDataSource() {

					@Override
					public List<String> getItems() {
						// A new helper is created on every getItems call, so the state list is
						// read from the local database each time the selector asks for it.
						USDatabaseHelper db = new USDatabaseHelper(AddDealActivity.this.getActivity());
						return db.getStateList();
					}
		}));
		section.addElement(new EditTextController(getActivity(), ZIPCODE, "Zip Code"));
		section.addElement(new EditTextController(getActivity(), COUNTRY, "Country"));
		section.addElement(new EditTextController(getActivity(), PHONE, "Phone", null, true));
		section.addElement(new EditTextController(getActivity(), CONTACT_NAME, "Contact Name"));
		
		return section;
	}

	

	/**
	 * Required by the Runnable interface but does nothing; the request runs in the anonymous
	 * Runnable started by getList.
	 */
	@Override
	public void run() {
	}

	public void getList(final String url) {
		
		// The current pd is passed in and the returned dialog replaces it, so the field holds the
		// dialog shown for this request.
		pd = Utils.showProgressDialog(getActivity(), "Please wait", "Adding Merchant..", true, false, pd);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e("Completed Url", url);
					parser = new XMLParser();
					xml = parser.getXmlFromUrl(url);
					if (Utils.isNotEmptyString(xml)) {
						String status = Utils.getXmlTagValue(xml, "Primary_ID");
						Utils.getXmlTagValue(xml, "message");
						// A positive Primary_ID in the reply means the merchant was created: for
						// example "42" gives 42 and the success message, while "0" takes the
						// failure branch.
						if (Utils.getIntegerFor(status) > 0) {
							Utils.showMessage("Successfully submitted merchant details", getActivity());
						} else {
							Utils.showMessage("Failed to submit merchant information at this time. Please try again.", getActivity());
						}
					} else {
						// An empty reply is treated as the server being unavailable, and the user
						// is offered an exit rather than a retry message.
						Utils.showExitAlert("Server Is Currently Not Available. Do You Want To Exit", getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Placed after the try/catch so the dialog is dismissed whether the request
				// succeeded, failed or threw an Exception.
				Utils.dismissProgressDialog(getActivity(), pd);
			}
		}).start();

	}
	
	@Override
	public void onPause() {
		
		// Dismissed before super.onPause so a request still running does not leave its dialog
		// showing over the paused screen.
		Utils.dismissProgressDialog(getActivity(), pd);
		super.onPause();
	}

}
