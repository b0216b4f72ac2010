/*
 * Fetches the server's version page over HTTP, publishes and stores the full text, then parses the
 * version line into an integer code. onSuccess saves that code under PREFS_VERSION_KEY, where
 * LoadCustomAnalyticsTypesTask reads it, and fulfills the ServerVersion dependency so tasks
 * waiting on it can run. Any thrown exception, including the one raised for a non-OK status,
 * reaches onFailure and is reported as a configuration failure.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.tasks.common.TaskPriority;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.service.AbstractService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This task will load the server version from the server. If it receives the server version string,
 * it will extract all version numbers from it and build a version int out of it.
 * The following formula will be used:
 * 
 * BaseX.MajorY.MinorZ = (BaseX - 1) * 10^4 + (MajorY - 6) * 10^3 + MinorZ
 * 
 * A postfix after '-' in the minor number (e.g. -SNAPSHOT) is ignored.
 */
public class LoadServerVersion extends AbstractTask<Integer> {

	public static final String PREFS_VERSION_OVERVIEW_KEY = "bluloc-overview-version";
	public static final String PREFS_VERSION_KEY = "bluloc-version";
	private static final String VERSION_KEY = "project version:";

	private static final String VERISON_URL = "/m2b/version";
	private Gateway gateway;

	public LoadServerVersion(Gateway gateway) {
		super(TaskPriority.CONNECTION_LOAD_SERVER_VERSION_PRIORITY, 1000*60);
		this.gateway = gateway;
	}

	@Override
    protected Integer onRun(AbstractService conService) throws Exception {
        // The path is appended to whatever server base the connection service holds.
        String serverurl = ServiceHelper.getConnectionService().getServer()+VERISON_URL;
   		String responseString = null;
   		 
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient.execute(new HttpGet(serverurl));
   		StatusLine statusLine = response.getStatusLine();
        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            responseString = out.toString();
            out.close();
        } else{
        	// The body is closed before throwing so the connection is released, and the reason
        	// phrase becomes the failure text.
        	response.getEntity().getContent().close();
            throw new IOException(statusLine.getReasonPhrase());
        }
       
        // The whole page is published and stored before parsing, so it is kept even if the parsing
        // below throws.
        gateway.notifyInfo(ResponseCode.INFO_SERVER_OVERVIEW, responseString);
        ServiceHelper.getDataService().savePreference(PREFS_VERSION_OVERVIEW_KEY, responseString);
        
        int idx = responseString.indexOf(VERSION_KEY);
        // The substring starts one character past the key, skipping the character after it, and
        // ends at the first newline after the key. Example: "project version: 2.7.15-SNAPSHOT\n"
        // gives "2.7.15-SNAPSHOT".
        responseString = responseString.substring(idx + VERSION_KEY.length() + 1, responseString.indexOf('\n', idx));
        String[] versions = responseString.split("\\.");
        String base = versions[0];
        String major = versions[1];
        String minor = versions[2];
        // strip the snapshot postfix from the minor number
        minor = correctSnapshotPostfix(minor);
        
        int baseNumber = Integer.parseInt(base);
        int majorNumber = Integer.parseInt(major);
        int minorNumber = Integer.parseInt(minor);
        
        // Continuing the example, base 2, major 7 and minor 15 give (2-1)*10000 + (7-6)*1000 + 15
        // = 11015.
        return ((baseNumber - 1)*10000 + (majorNumber - 6) * 1000) + minorNumber;
    }
	
	@Override
	protected void onFailure(Throwable exception) {
		super.onFailure(exception);
		gateway.notifyFailure(ResponseCode.FAILURE_CONFIGURATION, "Loading of server version failed: " + ExceptionUtils.generateFailureText(exception));
	}
 
	@Override
	protected void onSuccess(Integer versionCode) {
		super.onSuccess(versionCode);
		gateway.notifyInfo(ResponseCode.INFO_SERVER_VERSION, String.valueOf(versionCode));
		ServiceHelper.getDataService().savePreference(PREFS_VERSION_KEY, versionCode);
		DependencyManager.getInstance().addFulfilledDependency(SdkStatus.ServerVersion.ordinal());
	}

	private String correctSnapshotPostfix(String tmp) {
		// Cuts at the first '-': "15-SNAPSHOT" becomes "15", while "15" is returned unchanged.
		if (tmp.indexOf('-') != -1) {
			return tmp.substring(0, tmp.indexOf('-'));
		}
		return tmp;
	}
}
