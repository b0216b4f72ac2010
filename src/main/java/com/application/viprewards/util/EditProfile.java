/*
 * A profile-edit form fragment. initForm fills the form model from the ApplicationContext
 * singleton, and getSection defines the fields. The back arrow swaps in ProfileActivity through
 * CustomAsyncTask. Submit checks the required fields and builds a usersxml.asp URL from fixed
 * blank fields plus the form values. getList then sends it on a worker thread, with the username
 * and password posted as form fields. It reads Primary_ID or message from the XML reply, and on a
 * parsed id it writes the form values back into ApplicationContext.
 */
package com.application.viprewards.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.ProfileActivity;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.db.USDatabaseHelper;
import com.application.viprewards.nexus.FormController;
import com.application.viprewards.nexus.FragmentFormActivity;
import com.application.viprewards.nexus.controllers.EditTextController;
import com.application.viprewards.nexus.controllers.FormSectionController;
import com.application.viprewards.nexus.controllers.SearchableSelectionController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@SuppressLint("ShowToast")
public class EditProfile extends FragmentFormActivity implements Runnable{
	
	/**
	 * These keys link the controllers in getSection, the values set in initForm, and the reads in
	 * submit, valid and savePreferences. Renaming one means changing every use.
	 */
	private static String FIRST_NAME = "firstName";
	private static String LAST_NAME = "lastName";
	private static String ADDRESS1 = "address1";
	private static String ADDRESS2 = "address2";
	private static String CITY = "city";
	private static String STATE = "state";
	private static String COUNTRY = "country";
	private static String PHONE = "phone";
	private static String CONTACT_NAME = "contactName";
	private static String ZIPCODE = "zipCode";
	private Button submit;
	NodeList nl;
	private FormController formController;

	/**
	 * Singleton that holds the stored profile and credentials. initForm and submit read it;
	 * savePreferences writes it.
	 */
	ApplicationContext applicationContext = ApplicationContext.getInstance();

	String xml;

	@Override
	public void onResume() {
		super.onResume();
		// Records this screen's activity as the foreground one each time the fragment resumes.
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
	}

	XMLParser parser;
	public ProgressDialog myPd_ring;
	Document doc;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// just this fragment's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		view = inflater.inflate(R.layout.edit_account, container, false);

		if (Build.VERSION.SDK_INT > 9) {
			// permitAll turns off StrictMode checks for the current thread, including the check
			// against network calls on the main thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// The back arrow ImageView comes from VipRewardsApplication and is shared across screens.
		// It goes through Utils.clear before this screen sets its own listener and arrow image.
		Utils.clear(VipRewardsApplication.getBackIV());
		VipRewardsApplication.getBackIV().setOnClickListener(
				new DebouncedOnClickListener(5000L) {
					@Override
					public void onDebouncedClick(View arg0) {

						// CustomAsyncTask puts a new ProfileActivity in place of this fragment and
						// records this screen on the back stack.
						CustomAsyncTask md = new CustomAsyncTask(getActivity(),
								getFragmentManager(), new ProfileActivity());
		                md.execute();
					}
				});

		VipRewardsApplication.getBackIV().setBackgroundResource(
				R.drawable.backarrow);
		RelativeLayout bannerLayout = (RelativeLayout) view
				.findViewById(R.id.banner);
		bannerLayout.setVisibility(View.GONE);

		submit = (Button) view.findViewById(R.id.submitButton);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		super.setupForm(view, R.id.form_elements_container);

		return view;
	}

	private void submit() {
		if (valid()) {
			String url = Utils.getUrlFor("usersxml.asp");
			String suffix = "&Person_cell=&Person_Fax=&Person_ID=&Person_ID_Type=&Company_Name="
					+ "&Company_Contact_Person=&Company_Address1=&Company_Address2=&Company_Address3=&Company_City="
					+ "&Company_State=&Company_ZipCode=&Company_Country=&Company_Customer_Service_Email="
					+ "&Company_Sales_Email=&Company_Service_Email=&Company_Phone_Number=&Company_Fax_Number=&Company_Tax_ID="
					+ "&Company_Person_Phone_Number=&Company_Person_Email=&Company_Logo=&Company_Caption=&Default_Currency="
					+ "USD&Default_Language=English&System_Group=&Referred_By=&Documentation=&Action=2&Entry_Type_ID=Customer"
					+ "&Person_Middle=&Person_Address3=&Primary_ID=1";
			// Each empty field gets an encoded single space as its value. For example,
			// "&Person_cell=&Person_Fax=" becomes "&Person_cell=" + encodeURL(" ") +
			// "&Person_Fax=". Fields that already have a value, such as Default_Currency=USD and
			// Primary_ID=1, stay as they are.
			suffix = suffix.replaceAll("=&", "=" + Utils.encodeURL(" ") + "&");
			// Appending "" turns each model value into a String, so a null value becomes the text
			// null before it is URL-encoded. The email comes from ApplicationContext because the
			// form has no email field.
			suffix += "&Person_First=" + Utils.encodeURL(getModel().getValue(FIRST_NAME) + "")
					+ "&Person_Last="
					+ Utils.encodeURL(getModel().getValue(LAST_NAME) + "")
					+ "&Person_Address1="
					+ Utils.encodeURL(getModel().getValue(ADDRESS1) + "")
					+ "&Person_Address2="
					+ Utils.encodeURL(getModel().getValue(ADDRESS2) + "")
					+ "&Person_City="
					+ Utils.encodeURL(getModel().getValue(CITY) + "")
					+ "&Person_State="
					+ Utils.encodeURL(getModel().getValue(STATE) + "")
					+ "&Person_ZipCode="
					+ Utils.encodeURL(getModel().getValue(ZIPCODE) + "") + "&Person_Country="
					+ Utils.encodeURL(getModel().getValue(COUNTRY) + "") + "&Person_email="
					+ Utils.encodeURL(applicationContext.getEmail()) 
					+ "&Person_phone="
					+ Utils.encodeURL(getModel().getValue(PHONE) + "");
			url += suffix;
			// The credentials go in the posted form, not in the URL.
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("User_Name", applicationContext.getUserName()));
			form.add(new BasicNameValuePair("Password", applicationContext.getPassword()));
			
			// The request runs on a background thread; submit returns right after starting it.
			getList(url, form);
		}
	}

	/**
	 * Checks first name, last name and country in that order. It stops at the first blank one,
	 * shows only that message, and returns false.
	 */
	private boolean valid(){
		if (!Utils.isNotEmptyOrNullString(getModel().getValue(FIRST_NAME) + "")) {
			return showValidationError("First Name should not be empty");
		}
		if (!Utils.isNotEmptyOrNullString(getModel().getValue(LAST_NAME) + "")) {
			return showValidationError("Last Name should not be empty");
		}
		if (!Utils.isNotEmptyOrNullString(getModel().getValue(COUNTRY) + "")) {
			return showValidationError("Country should not be empty");
		}

		return true;
	}

	/**
	 * Lets each check in valid() show its message and return false in one statement.
	 */
	private boolean showValidationError(String msg) {
		showError(msg);
		return false;
	}

	private void showError(final String errorRecord) {
		Utils.showMessage(errorRecord, getActivity());
	}

	/**
	 * Seeds the model from the stored profile so the form opens with the current values.
	 */
	@Override
	protected void initForm() {
		getModel().setValue(COUNTRY, applicationContext.getCountry());
		getModel().setValue(PHONE, applicationContext.getPhone());
		getModel().setValue(FIRST_NAME, applicationContext.getFirstName());
		getModel().setValue(LAST_NAME, applicationContext.getLastName());
		getModel().setValue(ADDRESS1, applicationContext.getAddress1());
		getModel().setValue(ADDRESS2, applicationContext.getAddress2());
		getModel().setValue(CITY, applicationContext.getMemberCity());
		getModel().setValue(STATE, applicationContext.getState());
		getModel().setValue(ZIPCODE, applicationContext.getZipcode());
	}

	@Override
	protected FormSectionController getSection() {
		FormSectionController section = new FormSectionController(
				getActivity(), "Edit Profile");
		section.addElement(new EditTextController(getActivity(),
				FIRST_NAME, "First name"));
		section.addElement(new EditTextController(getActivity(),
				LAST_NAME, "Last name"));
		section.addElement(new EditTextController(getActivity(),
				ADDRESS1, "Address"));
		section.addElement(new EditTextController(getActivity(),
				ADDRESS2, "Suite / APT"));
		section.addElement(new EditTextController(getActivity(),
				CITY, "City"));
		// The State choices come from getItems, which opens a new USDatabaseHelper and reads its
		// state list on each call.
		section.addElement(new SearchableSelectionController(
				getActivity(), STATE, "State", false, "",
				new SearchableSelectionController.SelectionDataSource() {
					@Override
					public List<String> getItems() {
						USDatabaseHelper db = new USDatabaseHelper(
								getActivity());
						return db.getStateList();
					}
				}));
		section.addElement(new EditTextController(getActivity(),
				ZIPCODE, "Zip Code"));
		section.addElement(new EditTextController(getActivity(),
				COUNTRY, "Country"));

		section.addElement(new EditTextController(getActivity(),
				PHONE, "Phone"));

		return section;

	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	protected boolean searchByZipcodeFlag;
	private ArrayList<String> zipcodeList;
	private List<String> list;
	private Button back;
	private Button searchBtn;


	@Override
	public void run() {

	}

	public void getList(final String urls, final List<NameValuePair> form) {
		// The dialog is shown before the thread starts, so it is already up while the request
		// runs.
		myPd_ring = Utils.showProgressDialog(getActivity(), "Please wait",
				"Saving Profile Changes..", true, false, myPd_ring);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// the password is masked before the URL is logged
					Log.e("Completed Url", urls.replaceAll("&Password=[^&]*", "&Password=*****"));
					parser = new XMLParser();
					// The URL and the credential form go to XMLParser together. An empty reply
					// means the server gave nothing back.
					xml = parser.getXmlFromUrl(urls, form);
					if (Utils.isNotEmptyString(xml)) {
						final String status = Utils.getXmlTagValue(xml, "Primary_ID");
						final String errorRecord = Utils.getXmlTagValue(xml,
								"message");
						// Utils.getIntegerFor returning Integer.MIN_VALUE is taken to mean there
						// is no usable id. For example, <Primary_ID>42</Primary_ID> gives 42:
						// showSuccess shows the success message and the profile is saved. A value
						// of 0 shows the failure text, but savePreferences still runs.
						if(Utils.getIntegerFor(status) != Integer.MIN_VALUE){
							showSuccess(Utils.getIntegerFor(status));
							savePreferences();
						}else if (Utils.isNotEmptyString(errorRecord)) {
							showError(errorRecord);
						} else {
							showError("Failed to submit profile details at this time. Please try again");
						}
					} else {
						// An empty reply is handled as the server being down, and the user is
						// offered the option to exit.
						Utils.showExitAlert("Server Is Currently Not Available. Do You Want To Exit", getActivity());
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// This sits outside the try, so the dialog is dismissed whether or not the request
				// or parsing threw.
				Utils.dismissProgressDialog(getActivity(), myPd_ring);
			}
		});
		t.start();
	}

	/**
	 * Copies each form value back into ApplicationContext. The phone is stored both as phone and
	 * as contact number. Utils.loadPreferenceFromContext is then called with the activity.
	 */
	private void savePreferences() {
		applicationContext.setPhone(getModel().getValue(PHONE) + "");
		applicationContext.setContactNumber(getModel().getValue(PHONE) + "");
		applicationContext.setFirstName(getModel().getValue(FIRST_NAME) + "");
		applicationContext.setLastName(getModel().getValue(LAST_NAME) + "");
		applicationContext.setAddress1(getModel().getValue(ADDRESS1) + "");
		applicationContext.setAddress2(getModel().getValue(ADDRESS2) + "");
		applicationContext.setMemberCity(getModel().getValue(CITY) + "");
		applicationContext.setState(getModel().getValue(STATE) + "");
		applicationContext.setZipcode(getModel().getValue(ZIPCODE) + "");
		applicationContext.setCountry(getModel().getValue(COUNTRY) + "");
		Utils.loadPreferenceFromContext(getActivity());
	}
	
	private void showSuccess(int primaryId) {
		// Only a positive id counts as success; zero or a negative id shows the failure message.
		if (primaryId > 0) {
			Utils.showMessage("Successfully submitted profile details", getActivity());
		} else {
			showError("Failed to submit profile details at this time. Please try again");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the dialog when the screen pauses, so it does not stay up while the request is
		// still running.
		Utils.dismissProgressDialog(getActivity(), myPd_ring);
	}
}
