/*
 * Lets a user ask for their account details by email. The Request click reads the email field and
 * sends it as form field P4 to password_reset.asp through the inner AsyncTask. Its onPostExecute
 * reads the "email" tag of the XML reply: "sent" shows a confirmation and opens LoginActivity, any
 * other value shows a not-found message, and an empty reply or an exception offers the exit alert.
 * The progress dialog in myPd_ring is shown on each click and dismissed on empty input, at the end
 * of onPostExecute, or in onPause. The back-to-login button and the Back key both start
 * LoginActivity.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;

import java.net.URI;
import java.util.ArrayList;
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

/** Activity for a forgotten password. 
* 
* Business flow:
* 		User can retrieve the account information by giving an email. If the email
* is found in the system then an email is sent to that address.
*/

public class ForgotActivity extends Activity implements android.view.View.OnClickListener{
	
	StringBuffer buf;
	String username;
	/**
	 * Email input; it is read again on every Request click, so edits made after a failed attempt
	 * are picked up.
	 */
	EditText muname;
	private Button mLogin;
	private Button mRequest;
	String outPut = null;
	/**
	 * One dialog reference shared by onClick, onPause and the inner task; each show passes the
	 * current instance to Utils and stores the one it returns.
	 */
	ProgressDialog myPd_ring;
	/**
	 * Refers to the inner HttpUploader class. An AsyncTask can execute only once, so
	 * validateRequest makes a new one per request.
	 */
	HttpUploader uploader=null;
	String url=null;   
	ApplicationContext applicationContext;
	String urlForPosting;
	PropertyReader reader;
	String baseUrl ;	
	
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        // Uncaught exceptions on any thread are routed to ExceptionHandler, which receives this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_forgot);
		
		// On API levels above 9 the thread policy is set to permitAll, which turns off
		// StrictMode's checks for this thread.
		if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy =   new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);        
        }
		
		reader = PropertyReader.getInstance();
		baseUrl= reader.getProperties("BaseUrl");
		
		applicationContext = ApplicationContext.getInstance();
         
		muname = (EditText) findViewById(R.id.Leditemail);
		 
		mLogin = (Button) findViewById(R.id.backlogin);
		// The back-to-login button has its own listener; the Request button uses the activity
		// itself, handled by onClick below.
		mLogin.setOnClickListener(myhandler1);
		
		mRequest = (Button) findViewById(R.id.request);       
        mRequest.setOnClickListener(this);
     }	

	 View.OnClickListener myhandler1 = new View.OnClickListener() {
         
 		public void onClick(View v) {
 			
 			Intent i = new Intent(ForgotActivity.this, LoginActivity.class);
             startActivity(i);
         }
     };
    
 	public void onClick(View v) {
 		
 		// The dialog is shown before the input is checked, so each branch must dismiss it: the
 		// empty branch does so here, and otherwise onPostExecute does.
 		myPd_ring =Utils.showProgressDialog(this,"","Loading Please Wait...",true,false,myPd_ring);
 		username = muname.getText().toString();
 		
 		try{ 
		
 			if(!(username.equals("")) && username!=null)
 				validateRequest(username,this.getBaseContext());
 			else{
 				Utils.dismissProgressDialog(this,this.myPd_ring);
 				Toast.makeText(getApplicationContext(),"Please enter Email Address",Toast.LENGTH_SHORT).show();
 			}
 		}catch(Exception e)
 		{ 			
 		}	
 	}
 		
 	/**
 	 * Builds a one-entry form list with the email under P4 and starts the task. execute returns at
 	 * once and the reply is handled later in onPostExecute.
 	 */
 	private void validateRequest(String userName, Context context) 
 	{
 		   List<NameValuePair> postData = new ArrayList<NameValuePair>(2);
 		  
 		 	postData.add(new BasicNameValuePair("P4",userName));
 		   	uploader = new HttpUploader(postData);
 		 	url = Utils.getUrlFor("password_reset.asp");
    	  
 			try{                    
 				uploader.execute(url);  	 		  
 			}catch(Exception e){
 			}
 	}//end request
 	
  private void clear(){
	    muname.setText("");
	};

@Override   
	protected void onResume() {
	    super.onResume();
	    // Pairs with activityPaused in onPause, so the application-wide counters see each visible
	    // period of this screen.
	    VipRewardsApplication.activityResumed();
	    applicationContext.getInstance().setForegroundActivity(this);
	}
 
  protected void onPause()
  {
	super.onPause();
	VipRewardsApplication.activityPaused();
	// Closing the dialog here keeps it from staying up after the activity leaves the foreground
	// while a request is still running.
	Utils.dismissProgressDialog(this,this.myPd_ring);
  }	
  
  public void onBackPressed() 
  {
	    // super.onBackPressed is not called, so this activity is not finished; Back starts
	    // LoginActivity instead.
	    Intent intent1 = new Intent(ForgotActivity.this, LoginActivity.class);
		startActivity(intent1);
  }
	
//	**************************************************************************		
	public class HttpUploader extends AsyncTask<String, Void, String>{  
		   
		   private List<NameValuePair> postData = new ArrayList<NameValuePair>();
		   
		   protected void onPreExecute() {
		    }  	  
		    /**
		     * Stores the form list that doInBackground posts.
		     */
		    public HttpUploader(List<NameValuePair> pd)
		    {
		    	postData = pd;
		    }
		    
		    /**
		     * Runs on the UI thread with the reply body from doInBackground, which is null if the
		     * post failed.
		     */
		    protected void onPostExecute(String outPut) 
		    {
		    	String message;
 			   	String value=null;
		    	try
		    	{
		      		if(outPut!=null && outPut.length()>0  && !outPut.equals(""))
		      		{
		      			value = Utils.getXmlTagValue(outPut,"email");                 		         
		             
		                // If getXmlTagValue gives null, this call throws a NullPointerException,
		                // which the catch below turns into the exit alert.
		                if(value.equalsIgnoreCase("sent"))
		                {
		            	    message = "Don\u2019t Worry! \u00a0\u00a0" +
  		 		               "An email has been sent with your information.";
 		                	Utils.showMessage(message,ForgotActivity.this);
		                	Intent intent = new Intent(ForgotActivity.this, LoginActivity.class) ;
		                	startActivity(intent);
		                }
		                else
		                {
		                	message = "Sorry, the email you entered is not in our system. Please try again.";
			                Utils.showMessage(message,ForgotActivity.this);
		                }
		      	      }
		      	  	 else
		      	        {
		      	  			Utils.showExitAlert("Server Is Currently Not Available. Do You Want To Exit",ForgotActivity.this) ;
		      	        }
		      	     }
		      	   catch(Exception e)
		      	   {
		      		 Utils.showExitAlert("Server Is Currently Not Available. Do You Want To Exit",ForgotActivity.this);
		      	   }	
		      	  // Placed after the try/catch so the dialog closes on every outcome, including
		      	  // the exit-alert paths.
		      	  Utils.dismissProgressDialog(ForgotActivity.this,ForgotActivity.this.myPd_ring);
		   }
		   
		   /**
		    * Posts the form to each URL in turn and returns the last reply. A failed post leaves
		    * outPut at its previous value, so with the single URL used here a failure returns
		    * null.
		    */
		   protected String doInBackground(String...urls) {
			      String outPut=null;
			      for (String url : urls) {   		     
			    	  List<NameValuePair> nameValuePairs=postData;
			    	      try{
			    	        HttpClient httpclient = new DefaultHttpClient();          
			    	        URI uri=new URI(url.toString());
			    	        HttpPost httppost = new HttpPost(uri);
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							HttpResponse response = httpclient.execute(httppost);
							HttpEntity entity = response.getEntity();
							outPut=EntityUtils.toString(entity);
	         	 
			    	      }catch (Exception e) {
			    	      }
			    }	    
			    return outPut;
		   	}//end doinbackgound	
	}//end http class	
}
