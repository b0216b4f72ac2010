/*
 * An AsyncTask that sends an HTTP POST with an empty form body to each URL it is given. It returns
 * the body of the last request that succeeded.
 */
package com.application.viprewards.util;

import android.os.AsyncTask;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUploader extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... urls) {
		// Stays null when no URL is passed or every request throws.
		String outPut = null;
		for (String url : urls) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				HttpClient httpclient = new DefaultHttpClient();

				// java.net.URI rejects raw spaces, so they become '+' first; for example "a b"
				// becomes "a+b".
				url = url.replace(' ', '+');
				URI uri = new URI(url);

				HttpPost httppost = new HttpPost(uri);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				outPut = EntityUtils.toString(resEntity);
			} catch (Exception e) {}
		}
		return outPut;
	}

}
