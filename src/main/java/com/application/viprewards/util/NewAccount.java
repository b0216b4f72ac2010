/*
 * Collects registration details in a form and sends them to the server, then reports the outcome
 * as a message. getSection declares each field under one of the key constants, and valid and
 * submit read the values back from getModel() by those same keys, so a key must change in both
 * places together. A tap on submit runs valid, then builds the request and passes it to getList,
 * which runs the request on a new thread while a progress dialog shows. The reply's Primary_ID or
 * message tag decides which message showSuccess or showError displays.
 */
package com.application.viprewards.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.LoginActivity;
import com.application.viprewards.R;
import com.application.viprewards.nexus.FormActivity;
import com.application.viprewards.nexus.FormController;
import com.application.viprewards.nexus.controllers.EditTextController;
import com.application.viprewards.nexus.controllers.FormSectionController;
import com.application.viprewards.nexus.controllers.LayoutFieldController;
import com.application.viprewards.nexus.controllers.SelectionController;
import com.application.viprewards.nexus.controllers.ToggleController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Registration screen. It checks the required fields, builds a query for usersxml.asp, with the
 * credentials in a posted form, and sends it on a background thread.
 */
@SuppressLint("ShowToast")
public class NewAccount extends FormActivity implements Runnable {

	/**
	 * Shared by the UI thread, which creates it in getList, and by the worker thread and onPause,
	 * which both dismiss it.
	 */
	public ProgressDialog myPd_ring;
	
	ApplicationContext applicationContext;
	
	View view;
	
	/**
	 * Keys that link each form field to its value in getModel(); getSection and every lookup must
	 * use the same string.
	 */
	private static String FIRST_NAME="firstName";
	private static String LAST_NAME="lastName";
	private static String EMAIL_ADDRESS="address";
	private static String DOB="dob";
	private static String PHONE="phone";
	private static String TITLE="Title";
	private static String USERNAME="username";
	private static String PASSWORD="password";
	private static String GROUP_CODE="groupCode";
	/**
	 * Also used with a "_" suffix as the key of the layout element placed after the toggle.
	 */
	private static String TERMS="acceptTermsAndCondtions";
	
	
	private Button submit;
	
	/**
	 * Set only in getSection. valid() reads its toggle, so the form must be built before submit
	 * can run.
	 */
	private ToggleController terms;
	
	private List<String> list;
	private ImageView back;
	String xml;
	private Button searchBtn;
	private ArrayList<String> zipcodeList;
	protected boolean searchByZipcodeFlag;
	private FormController formController;
	XMLParser parser;
    Document doc;
    NodeList nl;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Installed as the process-wide default, so it also covers threads that set no handler of
		 // their own.
		 Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(NewAccount.this));
		setContentView(R.layout.edit_account);

		
		// On API levels above 9, the thread policy is replaced with one that permits everything,
		// so disk and network calls on this thread raise no policy violations.
		if (Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		back = (ImageView) findViewById(R.id.back);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 Intent i = new Intent(NewAccount.this, LoginActivity.class);
				 startActivity(i);
				
			}
		});
		LinearLayout editHeader = (LinearLayout) findViewById(R.id.editHeader);
		editHeader.setVisibility(View.GONE);
		submit = (Button) findViewById(R.id.submitButton);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		   // The form's fields come from the getSection override below, which also assigns terms.
		   super.setupForm(NewAccount.this, R.id.form_elements_container);
	}
	
	private void submit() {
		if (valid()) {
			// The query text built below is appended straight onto this base and starts with &.
			String tempUrl=Utils.getUrlFor("usersxml.asp");
			// Fixed fields sent with each registration. For example, "&Person_cell=&Person_Fax="
			// becomes "&Person_cell=" + encoded blank + "&Person_Fax=". Pairs that already have a
			// value, such as Default_Currency=USD, do not match "=&" and stay as they are.
			String urlToSubmit="&Person_cell=&Person_Fax=&Person_ID=&Person_ID_Type=&Company_Name=&Company_Contact_Person=&Company_Address1=&Company_Address2=&Company_Address3=&Company_City=&Company_State=&Company_ZipCode=&Company_Country=&Company_Customer_Service_Email=&Company_Sales_Email=&Company_Service_Email=&Company_Phone_Number=&Company_Fax_Number=&Company_Tax_ID=&Company_Person_Phone_Number=&Company_Person_Email=&Company_Logo=&Company_Caption=&Default_Currency=USD&Default_Language=English&System_Group=&Referred_By=&Documentation=&Action=1&Entry_Type_ID=Customer&Person_Middle=&Person_Address3=";
			       
			         // empty parameters are sent as an encoded blank
			         urlToSubmit=urlToSubmit.replaceAll("=&", "="+Utils.encodeURL(" ")+"&")+
					          "&Person_First="+Utils.encodeURL(""+getModel().getValue(FIRST_NAME))+
					          "&Person_Last="+Utils.encodeURL(""+getModel().getValue(LAST_NAME))+
					          "&Person_Address1="+Utils.encodeURL(" ")+
					          "&Person_Address2="+Utils.encodeURL(" ") +
					          "&Person_City="+Utils.encodeURL(" ") +
					          "&Person_State="+Utils.encodeURL(" ") +
					          "&Person_ZipCode="+Utils.encodeURL(" ") +
					          "&Person_Country="+Utils.encodeURL(" ") +
					          "&Person_email="+Utils.encodeURL(""+getModel().getValue(EMAIL_ADDRESS))+
					          "&Person_phone="+Utils.encodeURL(""+getModel().getValue(PHONE))+
					          "&Primary_ID="+Utils.encodeURL(""+getModel().getValue(GROUP_CODE))+
					          "&Prefix="+Utils.encodeURL(""+getModel().getValue(TITLE));
			       
			    		   // Address, city, state, zip and country are always sent as encoded
			    		   // blanks. Phone, which valid() does not check, is sent as entered.
			    		   tempUrl=tempUrl+urlToSubmit;
			           // The credentials go in the posted form, not in the URL.
			           List<NameValuePair> form = new ArrayList<NameValuePair>();
			           // Username and password are added as raw form pairs, not through encodeURL.
			           form.add(new BasicNameValuePair("User_Name", ""+getModel().getValue(USERNAME)));
			           form.add(new BasicNameValuePair("Password", ""+getModel().getValue(PASSWORD)));
			           // Returns at once; the reply is handled on the worker thread in getList.
			           getList(tempUrl, form);
		}
	}

	/**
	 * Fields are checked in this fixed order, and the method stops at the first empty one, so one
	 * tap shows one message. Values are turned into text with "" +, so a missing value arrives as
	 * the text "null". Phone and date of birth are not checked. Last, the terms toggle must be on.
	 */
	private boolean valid() {
		if (!Utils.isNotEmptyOrNullString("" + getModel().getValue(TITLE))) {
			return showValidationError("Title" + " should not be empty");
		}  else if (!Utils.isNotEmptyOrNullString("" + getModel().getValue(GROUP_CODE))) {
			return showValidationError("Group Code"
					+ " should not be empty");
		} else if (!Utils.isNotEmptyOrNullString("" + getModel().getValue(FIRST_NAME))) {
			return showValidationError("First Name"
					+ " should not be empty");
		} else if (!Utils.isNotEmptyOrNullString("" + getModel().getValue(LAST_NAME))) {
			return showValidationError("Last Name" + " should not be empty");
		} else if (!Utils.isNotEmptyOrNullString("" + getModel().getValue(EMAIL_ADDRESS))) {
			// Only emptiness is tested, so any non-empty text passes, whether or not it contains
			// an @.
			return showValidationError("Email address not valid");
		} else if (!Utils.isNotEmptyOrNullString("" + getModel().getValue(USERNAME))) {
			return showValidationError("Username"
					+ "  should not be empty");
		} else if (!Utils.isNotEmptyOrNullString("" + getModel().getValue(PASSWORD))) {
			return showValidationError("New Password"
					+ " should not be empty");
		} else if (!terms.getToggleButton().isChecked()) {
			return showValidationError("Please accept the Terms And Conditions");
		}  
		return true;
	}

	/**
	 * Shows the message and returns false, so each branch of valid can report and fail in one
	 * return.
	 */
	private boolean showValidationError(String string) {
		showError(string);
		return false;
	}

	@Override
	protected FormSectionController getSection() {
		FormSectionController section = new FormSectionController(this,"Create Account");
		section.addElement(new EditTextController(this, GROUP_CODE, "Group Code", null, true));
		
		// Title offers Mr, Mrs or Miss; submit sends the chosen text as Prefix.
		section.addElement(new SelectionController(this, TITLE,
				"Title", true, "", Arrays.asList("Mr", "Mrs", "Miss"), true));
		
		section.addElement(new EditTextController(this, FIRST_NAME, "First name", null,
				true));
		section.addElement(new EditTextController(this, LAST_NAME, "Last name", null,
				true));
		section.addElement(new EditTextController(this, EMAIL_ADDRESS, "Email Address", null,
				true));
		section.addElement(new EditTextController(this, PHONE, "Phone", null,
				false,InputType.TYPE_TEXT_VARIATION_PHONETIC));
		section.addElement(new EditTextController(this, DOB, "Date Of Birth", null,
				false,InputType.TYPE_CLASS_DATETIME));
		section.addElement(new EditTextController(this, USERNAME, "Username", null,
				true));
		section.addElement(new EditTextController(this, PASSWORD, "Password", null,
				true,InputType.TYPE_TEXT_VARIATION_PASSWORD));
		
		// Kept in a field because valid() reads the toggle's checked state directly, not through
		// getModel().
		terms = new ToggleController(this, TERMS, "Accept Terms And Condtions",true);
		section.addElement(terms);
		
		section.addElement(new LayoutFieldController(this, TERMS + "_"));
		
		return section;
	}

	@Override
	public void run() {
		

	}
	
	/**
	 * Shows a progress dialog, then fetches the reply with the URL and form on a new thread, so
	 * the UI thread does no network work. The dialog is dismissed after the try block whether the
	 * request succeeds, fails or throws.
	 */
	public void getList(final String url, final List<NameValuePair> form){
		
		myPd_ring=Utils.showProgressDialog(NewAccount.this, "Please wait", "Creating the account...", 
	        	true, false, myPd_ring);
		
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		       try{
		    	    	// the password is masked before logging
		    	    	Log.e("Completed Url",url.replaceAll("Password=[^&]*", "Password=***"));
		   				parser=new XMLParser();
		    			// An empty reply is treated as the server being unavailable and leads to
		    			// the exit alert below.
		    			xml=parser.getXmlFromUrl(url, form);
			   			if(Utils.isNotEmptyString(xml)){
							String status=Utils.getXmlTagValue(xml, "Primary_ID");
			   				String errorRecord=Utils.getXmlTagValue(xml, "message");
			   				// Primary_ID takes precedence over message. Any parsed number, even 0
			   				// or -1, goes to showSuccess, and Integer.MIN_VALUE from getIntegerFor
			   				// is taken as no number. Example: a reply whose Primary_ID is -1 shows
			   				// the username message even if it also has a message tag.
			   				if(Utils.getIntegerFor(status)!=Integer.MIN_VALUE){
			   					showSuccess(Utils.getIntegerFor(status));
			   				}else if(Utils.isNotEmptyString(errorRecord)){
								showError(errorRecord);
			   			    }else{
							showError("Failed to create Account.. Unknown error");
			   			    }
			   				
						}else{
							Utils.showExitAlert("Server Is Currently Not Available. Do You Want To Exit",NewAccount.this);
						}
		    	   
		   				
		   			
		       }catch(Exception e){
		    	   // Exceptions are only printed and no message is shown, but the dialog is still
		    	   // dismissed below.
		    	   e.printStackTrace();
		       }
		       Utils.dismissProgressDialog(NewAccount.this,myPd_ring);
		    }
		}).start();
		
	}
	
	
	@Override
	protected void onPause() {

		    super.onPause();

			// Dismisses the dialog if the screen is left mid-request; the worker dismisses it
			// again when it finishes.
			Utils.dismissProgressDialog(NewAccount.this, myPd_ring);

	}
	
	private void showError(String errorRecord) {
		Utils.showMessage(errorRecord, NewAccount.this);
		
	}
	
	private void showSuccess(int integerFor) {
		// Codes from Primary_ID: above 1 means the account was created, 0 means the email is taken
		// and -1 means the username is taken. Exactly 1, and anything below -1, falls through to
		// the unknown-error message. Example: 57 shows the success text, and 1 shows the unknown
		// error.
		if(integerFor>1){
			Utils.showMessage("Your account was successfully created.Please login to continue.",NewAccount.this);
		}else if(integerFor==0){
			Utils.showMessage("Failed to create account. Email already used",NewAccount.this);
		}else if(integerFor==-1){
			Utils.showMessage("Failed to create account. Username already used",NewAccount.this);
		}else
			showError("Failed to create Account.. Unknown error");
		
	}
}
