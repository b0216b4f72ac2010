package com.application.viprewards;

import android.content.Context;
import android.os.AsyncTask;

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
import org.apache.http.util.EntityUtils;

/**
 * Posts postData form-encoded to each URL and returns the body of the last reply, or null when
 * the last post failed.
 * onPostExecute does nothing, so a caller needs a subclass that overrides it, or get(), to see the
 * result.
 */
public class HttpUploader extends AsyncTask<String, Void, String>{
	
	   
      private List<NameValuePair> postData = new ArrayList<NameValuePair>();
      private Context context;
    
      /**
       * Leaves postData as an empty list, so the request body is an empty form.
       */
      public HttpUploader(Context context){
    	  this.context=context;
      }
      protected void onPreExecute() {

      } 

      public HttpUploader(List<NameValuePair> postData, Context context)
      {
    	this.postData = postData;
    	this.context=context;
      }

      protected void onPostExecute(String result){  	   	  
    	   
      }  
      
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
	    	    	e.printStackTrace();
	    	    	outPut=null;
	    	      }
	    }	    
	    return outPut;
		}

	}
