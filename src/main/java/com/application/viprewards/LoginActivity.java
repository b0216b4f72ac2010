/*
 * Signs a member in and loads their profile into the shared ApplicationContext. A tap on login, or
 * Enter or D-pad center in the password field, shows a progress dialog and checks that both fields
 * are filled. validateLogin then starts an HttpUploader task that posts the credentials to
 * login.asp. In the background, a positive Primary_ID in the reply also triggers a fetch of the
 * customer detail XML and the brand logo. onPostExecute parses both replies, copies the values
 * into ApplicationContext and opens BaseActivity, or shows a message if the login fails. The
 * dialog is dismissed when validation fails, at the end of onPostExecute, and in onPause.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.application.viprewards.data.User;
import com.application.viprewards.util.DownloadAndReadImage;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.NewAccount;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginActivity extends Activity implements View.OnClickListener {
	EditText muname,  mpassword;
	  /**
	   * username and password keep the last submitted values; the inner task reads them again for
	   * the details request and to store them in ApplicationContext.
	   */
	  String password,username,url = null;
	Button mLogin,mReset; StringBuffer buf;
	String outPut = null;
	ApplicationContext applicationContext;
	HttpUploader uploader  =  null;
	PropertyReader reader; String urlForPosting;
	private Button newAccount,mForgot;
	/**
	 * Created in onClick and handed back to Utils for dismissal, so every path that leaves a login
	 * attempt must dismiss it.
	 */
	ProgressDialog myPd_ring ;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this)); 
		setContentView(R.layout.activity_login);
		
		// permitAll lifts StrictMode's thread checks for the UI thread, so disk or network work
		// there is neither reported nor penalised. This runs only on SDK versions above 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		applicationContext = ApplicationContext.getInstance();
		muname = (EditText) findViewById(R.id.Ledituname);
		
		mpassword = (EditText) findViewById(R.id.Leditpw);
		
		mpassword.setOnKeyListener(new View.OnKeyListener() {            
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Only ACTION_DOWN is handled, so one key press triggers a single login attempt
	            // rather than one on press and another on release.
	            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
	                switch (keyCode) {
	                    case KeyEvent.KEYCODE_ENTER:
	                    case KeyEvent.KEYCODE_DPAD_CENTER:
	                    	// The password field is passed as the view; onClick ignores its
	                    	// argument. Returning true consumes the key so Enter inserts nothing,
	                    	// while false lets every other key reach the field normally.
	                    	onClick(v);
	                        return true;
	                    default:
	                        break;
	                }
	            }
	            return false;
	        }
	    });
	
		mLogin = (Button) findViewById(R.id.login);
		mForgot = (Button) findViewById(R.id.forgot);
		mLogin.setOnClickListener(this);
		mForgot.setOnClickListener(myhandler1);
		// The sign-up form opens from here.
		newAccount = (Button) findViewById(R.id.newAccount);
		newAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, NewAccount.class));
			}
		});
		
	}//end onCreate()

	@Override
	public void onClick(View v) {
				 // The dialog appears before validation, which is why each validation failure
				 // below dismisses it itself.
				 myPd_ring = Utils.showProgressDialog(LoginActivity.this,"","Loading please wait..",true,false,myPd_ring);
		 
		 username = muname.getText().toString();
		 password = mpassword.getText().toString();
		 try {
             // The username is checked first, so with both fields empty only the email prompt
             // shows. With a username but no password, the password prompt shows instead.
             if (username.equals("") || username == null) {
                 Toast.makeText(getApplicationContext(), "Please enter Email Address", Toast.LENGTH_SHORT).show();
                 Utils.dismissProgressDialog(LoginActivity.this,myPd_ring);
             } else if (password.equals("") || password == null) {
            	 Toast.makeText(getApplicationContext(), "Please enter your Password", Toast.LENGTH_SHORT).show(); 
            	 Utils.dismissProgressDialog(LoginActivity.this,myPd_ring);
             }else{
        // The dialog stays visible until the task's onPostExecute ends.
        validateLogin(username,password,getBaseContext());
             }
		 } catch (Exception e) {
		}
        }
	  //calling AsynchTask
		private void validateLogin(String username,String password, Context baseContext) {
			  // The credentials go as form fields P4 (username) and P5 (password). A new
			  // HttpUploader is built on every attempt because an AsyncTask instance can only be
			  // executed once.
			  List<NameValuePair> postData = new ArrayList<NameValuePair>();
			  	
				postData.add(new BasicNameValuePair("P4", username));
				postData.add(new BasicNameValuePair("P5", password));
				uploader = new HttpUploader(postData);
			url = Utils.getUrlFor("login.asp");
			try {
				// execute runs doInBackground on a worker thread, then onPostExecute back on the
				// UI thread.
				uploader.execute(url);
			} catch (Exception e) {
				System.out.println(e);
			}
			
		}
	
		
		/**
		 * Called after a rejected login so the user retypes both fields.
		 */
		private void clear()
		{
			muname.setText("");
			mpassword.setText("");
		}
		@Override
	    protected void onResume() {
	        super.onResume();
	        ApplicationContext.getInstance().setForegroundActivity(this);
	        VipRewardsApplication.activityResumed();
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        VipRewardsApplication.activityPaused();
	        // Dismissing here also covers leaving the screen mid-request, for example when
	        // BaseActivity starts after a successful login.
	        Utils.dismissProgressDialog(LoginActivity.this,myPd_ring);
	    }
	    
	    
	    
	    /**
	     * Handler for the forgot button; it only opens ForgotActivity, with no state passed along.
	     */
	    View.OnClickListener myhandler1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this,ForgotActivity.class);
				startActivity(i);
			}
		};
		
    @Override
    public void onBackPressed() {
    	applicationContext = ApplicationContext.getInstance();
    	// Clears the location-alert flag so it is reset when the user comes back through the
    	// welcome screen.
    	applicationContext.setLocationAlertCalled(false);
		Intent intent1 = new Intent(this,WelcomeActivity.class);
		intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent1);
		// finish removes this login screen from the task, so returning to the app does not land
		// here again.
		finish();
		moveTaskToBack(true);
	 }
    
    /**
     * Posts the given form pairs and returns the raw response body as the task result. detailsXml
     * holds the second reply, which doInBackground sets and onPostExecute reads.
     */
    public class HttpUploader extends AsyncTask<String, Void, String> {	
		private List<NameValuePair> postData=new ArrayList<NameValuePair>();
		private String detailsXml;
		public HttpUploader(List<NameValuePair> postData) {

			this.postData = postData;
			
		}
 
	 

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... url) {
			// This local shadows the outer field. It stays null if the request throws, because the
			// catch leaves it unchanged; with several URLs, the body of the last successful post
			// is kept.
			String outPut = null;
			for (String sdPath : url) {
				List<NameValuePair> nameValuePairs=postData;
				try {
					// Create a new HttpClient and Post Header
					HttpClient httpclient = new DefaultHttpClient();
					URI uri = new URI(sdPath.toString());
					HttpPost httppost = new HttpPost(uri);
					HttpEntity entity;
					// UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
					// body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					entity = response.getEntity();
					outPut = EntityUtils.toString(entity);
				} catch (Exception e) {
									}
			}
			// An accepted login also fetches the member's details and logo here, off the UI thread.
			if (outPut != null && Utils.getIntegerFor(Utils.getXmlTagValue(outPut, "Primary_ID")) > 0) {
				List<NameValuePair> details = new ArrayList<NameValuePair>();
				details.add(new BasicNameValuePair("Username", username));
				details.add(new BasicNameValuePair("Password", password));
				detailsXml = new XMLParser().getXmlFromUrl(Utils.getUrlFor("List_Customer_Detail.asp"), details);
				new DownloadAndReadImage(getApplicationContext()).downloadBitmapImage(Utils.getXmlTagValue(outPut, "Brand_Logo"), "logo");
			}
			return outPut;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				XMLParser parser = new XMLParser();
				// A null document leads to the exit alert in the outer else branch.
				Document doc = parser.getDomElement(result); // getting DOM element
				if (doc != null) {
					NodeList nl = doc.getElementsByTagName("record");
					if (nl.getLength() > 0) {
						User user = new User();
						
						// Each record overwrites the same User, so when there are several records
						// the values from the last one remain.
						for (int i = 0; i < nl.getLength(); i++) {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							user.setSaved(parser.getValue(e,"Saved"));
							user.setApiKey(parser.getValue(e,"Primary_ID"));
							user.setFree(parser.getValue(e,"Message"));
							user.setPoints(parser.getValue(e,"Bonus_Balance"));
							user.setBackground(parser.getValue(e,"Background"));
							user.setBlogo(parser.getValue(e, "Brand_Logo"));
							user.setValidDate(parser.getValue(e,"ExpDate"));
						}
						// parseInt throws for a missing or non-numeric Primary_ID; the outer catch
						// then shows the incorrect-credentials message. A value of "0" instead
						// reaches the else branch, which shows the message and clears the fields.
						int i=Integer.parseInt(user.getApiKey());
						if(i>0)
						{
							// The details were fetched in doInBackground.
							String xml=detailsXml;
							// detailsXml was fetched in doInBackground under the same
							// positive-Primary_ID condition checked here.
							Document doc1 = parser.getDomElement(xml); 
							nl = doc1.getElementsByTagName("record");
							if (nl.getLength() > 0) {
								
								for (int j= 0; j < nl.getLength(); j++) {	
									Element e = (Element) nl.item(j);
									user.setFname(parser.getValue(e,"Person_First"));
									user.setLname(parser.getValue(e, "Person_Last"));
									user.setAddr1(parser.getValue(e,"Person_Address1"));
									user.setAddr2(parser.getValue(e,"Person_Address2"));
									user.setCity(parser.getValue(e,  "Person_City"));
									user.setState(parser.getValue(e,"Person_State"));
									user.setCountry(parser.getValue(e,"Person_Country"));
									user.setZip(parser.getValue(e,"Person_ZipCode"));
									user.setPhone(parser.getValue(e,"Person_phone"));
									user.setEmail(parser.getValue(e,"Person_email"));
									user.setSystemGroup(parser.getValue(e,"System_Group"));
									user.setSubGroup(parser.getValue(e,"Sub_Group"));
									user.setLocalNotification(parser.getValue(e,"Local_Notification"));
								}
								
								// The profile fields are copied before preferences are loaded, so
								// loadPreferenceFromContext sees the new member's data.
								applicationContext.setEmail(user.getEmail());
								applicationContext.setFirstName(user.getFname());
								applicationContext.setName(user.getFname()+" "+user.getLname());
								applicationContext.setLastName(user.getLname());
								applicationContext.setAddress1(user.getAddr1());
								applicationContext.setAddress2(user.getAddr2());
								applicationContext.setMemberCity(user.getCity());
								applicationContext.setState(user.getState());
								applicationContext.setCountry(user.getCountry());
								applicationContext. setZipcode(user.getZip());
								applicationContext. setPhone(user.getPhone());
								applicationContext. setContactNumber(user.getPhone());
								applicationContext. setSaved(user.getSaved());
								applicationContext. setPoints(user.getPoints());
								applicationContext.setSystemGroup(user.getSystemGroup());
								applicationContext.setSubGroup(user.getSubGroup());
								applicationContext.setLocalNotification(user.getLocalNotification());
								Utils.loadPreferenceFromContext(LoginActivity.this);
							} else {
								Log.e("ERROR", "Unable to get user details");
							}
							// These session values are set whether or not the details were found;
							// a missing details record only logs an error.
							applicationContext.setLoggedUserId(user.getApiKey());
							applicationContext.setLogged(true);
							applicationContext.setApiKey(user.getApiKey());
							applicationContext.setValidDate(user.getValidDate());
							applicationContext.setUserName(username);
							applicationContext.setPassword(password);
							applicationContext.setMemberType(user.getFree());
							// Each successful login resets push to on, beacon to off and location
							// to on.
							applicationContext.setPush(true);
							applicationContext.setBeacon(false);
							applicationContext.setLocation(true);
							applicationContext.setBlogo(user.getBlogo());
							Utils.loadPreferenceFromContext(LoginActivity.this);
								Intent intent = new Intent(LoginActivity.this,
										 BaseActivity.class);
								LoginActivity.this.startActivity(intent);
							
						} else {
							Utils.showMessage("User Name or Password incorrect...Please Try Again", LoginActivity.this);
							LoginActivity.this.clear();
						}
						
					} else {
						// A reply that parses but has no record is treated as a failed attempt and
						// offers to exit.
						Utils.showExitAlert("Unable to login this time. Do You Want To Exit", LoginActivity.this);
					}
				} else {
					Utils.showExitAlert("Unable to login this time. Do You Want To Exit", LoginActivity.this);
				}
			}catch (Exception e) {
				 Utils.showMessage("User Name or Password incorrect... Please Try Again", LoginActivity.this);
			}
			
			// Reached on every path, including after the catch, so the dialog never outlives the
			// attempt.
			Utils.dismissProgressDialog(LoginActivity.this, myPd_ring);
		}
		

	} //end class HttpUploader
		
}
