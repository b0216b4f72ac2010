/*
 * Turns a detected beacon into a user-facing message. makeServerCall measures the distance from
 * the device's stored position to the beacon and sends it with the beacon's ids to the server. It
 * keeps the first returned record only when its action is one of four known values, then passes it
 * to notifyUser. notifyUser rate-limits messages through shared static state. It then either
 * broadcasts to the app's foreground activity or posts a notification that opens
 * BeaconResponseActivity.
 */
package com.application.viprewards.beacon;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.R;
import com.application.viprewards.util.Foreground;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BeaconUtils {


	/**
	 * Shared by all calls and guarded by the synchronized notifyUser. Because it starts at 0, a
	 * message at uptime 10000 ms gives 10000 − 0 < 15000 and is dropped.
	 */
	private static long lastMessageTime = 0;
	private static long minimumInterval = 15000;
	public static synchronized void notifyUser(BeaconMessageModel message, BeaconDetail blulocLocation, Context lastReceivedContext) {

		// Uptime is measured from boot and does not go backwards, so wall-clock changes do not
		// affect the limit.
		long currentTimestamp = SystemClock.uptimeMillis();
		// For example, messages at 100000 and 110000 ms are 10000 apart, so the second is dropped.
		// A dropped message does not move lastMessageTime, so one at 116000 ms passes.
		if(currentTimestamp - lastMessageTime < minimumInterval ){
			Utils.writeExceptionToSD("Too many messages");
		} else {
			lastMessageTime  = currentTimestamp;
			Foreground foreground = Foreground.get();
			Utils.writeExceptionToSD("\nisForeground Actvty: "+foreground.isForeground()+"\n");
			if(foreground.isForeground()){
				Intent intent = new Intent("MyCustomIntent");
				intent.putExtra("message", message);
				intent.putExtra("detail", blulocLocation);
				// This replaces the "MyCustomIntent" action given in the constructor, so receivers
				// must listen for BEACON_INTENT.
				intent.setAction("com.viprewards.android.BEACON_INTENT");
				Activity foregroundActivity = ApplicationContext.getInstance().getForegroundActivity();
				foregroundActivity.sendBroadcast(intent);
				Utils.writeExceptionToSD("Forgrnd Actvty: "+foreground);
			}else {

				NotificationManager notificationManager = (NotificationManager) lastReceivedContext.getSystemService(Context.NOTIFICATION_SERVICE);


				Intent intent = new Intent(lastReceivedContext, BeaconResponseActivity.class);
				intent.putExtra("message", message);
				intent.putExtra("detail", blulocLocation);

				// FLAG_CANCEL_CURRENT with request code 0 discards any earlier pending intent, so
				// a tap delivers this message's extras rather than older ones.
				PendingIntent contentIntent = PendingIntent.getActivity(lastReceivedContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);


				Notification.Builder builder = new Notification.Builder(lastReceivedContext);
				builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.login_logo).setWhen(System.currentTimeMillis())
				.setContentTitle("Message from beacon")
				.setContentText("Look inside")
				.setAutoCancel(true);

				Notification notification = builder.build();
				// This assignment replaces every flag the builder set.
				notification.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT
						| Notification.FLAG_SHOW_LIGHTS);
				// The fixed id 10 makes each new notification replace the previous one.
				notificationManager.notify(10, notification);
			}
		}

	}


	public static void makeServerCall(BeaconDetail blulocLocation, Context lastReceivedContext) {

		ApplicationContext applicationContext = ApplicationContext.getInstance();
		Utils.writeExceptionToSD("locationReceived: MakeServer Call"+ blulocLocation.getLatitude()+"/"+blulocLocation.getLongitude() +":" + blulocLocation.getFloor());

		Location loc1 = new Location("");
		// Double.parseDouble throws if a stored coordinate is null or not numeric.
		loc1.setLatitude(Double.parseDouble(applicationContext.getLatitude()));
		loc1.setLongitude(Double.parseDouble(applicationContext.getLongtitude()));

		Location loc2 = new Location("");
		loc2.setLatitude(blulocLocation.getLatitude());
		loc2.setLongitude(blulocLocation.getLongitude());

		// The straight-line distance in metres, as computed by Location.distanceTo.
		float distanceInMeters = loc1.distanceTo(loc2);


		// Stored on the detail as text, so it travels with the notification extras.
		blulocLocation.setDistance(distanceInMeters +"");
		Utils.writeExceptionToSD("Beacon details: Major No:"+blulocLocation.getMajor() + " And Minor No:"+ blulocLocation.getMinor());


		String url = Utils.getUrlFor("beacon_message.asp")
				+Utils.getURLParamAfterEncoding("Action", blulocLocation.getAction())
				+Utils.getURLParamAfterEncoding("Beacon_Distance", distanceInMeters +"")
				+Utils.getURLParamAfterEncoding("long", applicationContext.getLongtitude())
				+Utils.getURLParamAfterEncoding("Battery_strength", "10")
				+Utils.getURLParamAfterEncoding("Beacon_lat", blulocLocation.getLatitude() +"")
				+Utils.getURLParamAfterEncoding("Beacon_Long", blulocLocation.getLongitude() +"")
				+Utils.getURLParamAfterEncoding("Beacon_Id", blulocLocation.getUuid())
				+Utils.getURLParamAfterEncoding("Beacon_floor", blulocLocation.getFloor() +"")
				+Utils.getURLParamAfterEncoding("primary_id", applicationContext.getApiKey() +"")
				+Utils.getURLParamAfterEncoding("Beacon_major", blulocLocation.getMajor())
				+Utils.getURLParamAfterEncoding("Beacon_minor", blulocLocation.getMinor())
				+ Utils.getURLParamAfterEncoding("lat", applicationContext.getLatitude());

		url = url + Utils.getURLParamAfterEncoding("mac_address", Utils.getDeviceId(lastReceivedContext) );
		XMLParser parser = new XMLParser();
		// The request runs on the calling thread and blocks it until the response arrives.
		String xml = parser.getXmlFromUrl(url); // getting XML from URL

		if(Utils.isNotEmptyString(xml)){
			Document doc = parser.getDomElement(xml); // getting DOM element
			if(doc != null){
				NodeList nl = doc.getElementsByTagName("record");
				if(nl.getLength() > 0){
					// only the first record is used
					Element e = (Element) nl.item(0);
					BeaconMessageModel dModel= Utils.parseBeaconMessage(parser,e);

					// Records with any other action are dropped without a log entry.
					if(isUnderstandableAction(dModel.getAction())) {
						Utils.writeExceptionToSD("notify user:" );
						notifyUser(dModel, blulocLocation, lastReceivedContext);

					}
				} else {
					Utils.writeExceptionToSD("Data Does Not Exist " + xml );
				}
			}

		} else {
			Utils.writeExceptionToSD("No Response From Server");
		}
	}

	private static boolean isUnderstandableAction(String action) {	
		// The match is exact and case-sensitive, while BeaconResponseActivity compares actions
		// ignoring case. A null action returns false.
		List<String> list = Arrays.asList("Signage", "Product Detail List", "Show Message", "Product Detail Page");
		return list.contains(action);
	}
}
