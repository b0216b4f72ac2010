/*
 * Fragment that shows one message's detail text and marks the message as read on the server.
 * setMessage must be called before the view is created, because onCreateView reads the message's
 * id and detail. During view creation, the shared back arrow is rewired to pop this fragment off
 * the back stack. A worker thread then requests message_read.asp with the message id and the
 * member's API key, and refreshes the badge once the reply arrives.
 */
package com.application.viprewards;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.application.viprewards.data.Message;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.HashMap;
import java.util.Map;

public class MessageDetail extends Fragment {

    static final String KEY_MESSAGE = "message";
    static final String KEY_SENT_DATE = "date";
    static final String KEY_SUBJECT = "subject";
    static final String KEY_ROOT = "ReadMail";
    PropertyReader reader;
    String baseUrl;
    TextView title;
    EditText description;
    private Message message;
    ApplicationContext applicationContext;
    Map<String, String> map = new HashMap<String, String>();

    @Override
    public void onResume() {
        super.onResume();
        // Registers the host activity as the foreground one; unlike the activities, this does not
        // touch VipRewardsApplication's resume counters.
        ApplicationContext.getInstance().setForegroundActivity(getActivity());
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The handler is bound to the host activity; the call still replaces the process-wide
        // default handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this.getActivity()));
        View view = inflater.inflate(R.layout.activity_message_detail, container,
                false);
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        reader = PropertyReader.getInstance();
        baseUrl = reader.getProperties("BaseUrl");
        applicationContext = ApplicationContext.getInstance();
        // The back arrow view is shared through VipRewardsApplication, so its listener is replaced
        // here to make a tap act on this fragment's back stack.
        Utils.clear(VipRewardsApplication.getBackIV());
        VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000) {
        	@Override
    		public void onDebouncedClick(View v) {
    			// The searching flag is cleared before the pop, whether or not anything is popped.
    			applicationContext.setSearchingFlag(false);
    			FragmentActivity activity = getActivity();
    			// getActivity returns null once the fragment is detached; in that case the tap
    			// does nothing.
    			if (activity != null) {
    				activity.runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						// Popping only when entries exist makes a tap on an empty back stack a
    						// no-op; popBackStackImmediate performs the pop synchronously.
    						if(getFragmentManager().getBackStackEntryCount()>0)
                                getFragmentManager().popBackStackImmediate();
    					}
    				});
    			}
    		}
    	});
        VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
        String url = Utils.getUrlFor("message_read.asp");
        // The message id goes as P4 and the API key as P5. The empty-string concatenation turns
        // the key into text, so a null key is sent as "null".
        final String baseListingUrl = url
                + Utils.getURLParamAfterEncoding("P4",
                message.getId())
                + Utils.getURLParamAfterEncoding("P5", ""
                + applicationContext.getApiKey());
        // The read mark and the badge refresh after it run on a worker thread, not during view
        // creation on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(baseListingUrl);
                // The parsed document is discarded; what matters is that the request is made, and
                // the badge is updated only after the reply is back.
                parser.getDomElement(xml);
                Utils.updateBadge();
            }
        }).start();
        // This local shadows the title field, which stays unset; the message detail is shown as
        // plain text.
        TextView title = (TextView) view.findViewById(R.id.singleMessage);
        title.setText(message.getDetail());
        return view;
    }

    /**
     * Must be called before the fragment's view is created; otherwise onCreateView dereferences a
     * null message.
     */
    public void setMessage(Message message) {
        this.message = message;
    }
}
