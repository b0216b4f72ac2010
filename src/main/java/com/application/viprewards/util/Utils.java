package com.application.viprewards.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.BaseActivity;
import com.application.viprewards.R;
import com.application.viprewards.beacon.BeaconMessageModel;
import com.application.viprewards.data.Deal;
import com.application.viprewards.data.DealDetailModel;
import com.application.viprewards.data.Message;
import com.application.viprewards.data.RxModel;
import com.application.viprewards.data.Slider;
import com.application.viprewards.map.MyMapActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Utils {
	
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	public static boolean isEmptyString(String string) {
		return string == null || string.length() == 0
				|| string.trim().length() == 0;
	}

	public static boolean isNotEmptyString(String string) {
		return !isEmptyString(string);
	}

	public static boolean isNotEmptyOrNullString(String string) {
		return !isEmptyString(string) && !"null".equalsIgnoreCase(string);
	}
	
	public static String getUrlFor(String endPoint) {
		String url = PropertyReader.getInstance().getProperties("BaseUrl");
		String p1  = PropertyReader.getInstance().getProperties("P1");
		String p2 = PropertyReader.getInstance().getProperties("P2");
		return url+endPoint + "?P1="+p1+"&P2="+p2+"&uuid="+ApplicationContext.getInstance().getApiKey();
	}
	
	public static String getURLParamAfterEncodingWithoutSeperator(String key, String value) {
		String s;
		if (isEmptyString(value)) {
			s = key + "=" + value;
		} else {
			try {
				s = key + "=" + URLEncoder.encode(value, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				s = key + "=" + value;
			}
		}
		return s;
	}
	
	public static String getURLParamAfterEncoding(String key, String value) {
		String s;
		if (isEmptyString(value)) {
			s = "&" + key + "=" + value;
		} else {
			try {
				s = "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				s = "&" + key + "=" + value;
			}
		}
		return s;
	}

	public static boolean isNotEmptyList(List<?> nvPair) {
		return nvPair!= null && nvPair.size() > 0;
	}

	public static String roundTwoDecimal(String s) {
		String result = "0";
		try {
			double dbl = Double.parseDouble(s);
			result = String.format("%.2f",dbl);
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	public static Deal mapDeal(XMLParser parser, Element e) {
		Deal d = new Deal();
		d.setId(parser.getValue(e, "id"));
		d.setTitle(parser.getValue(e, "brand_name"));
		d.setImageUrl(parser.getValue(e, "brand_image"));
		d.setSummary(parser.getValue(e, "summary"));
	    d.setSlug(parser.getValue(e, "slug"));
		d.setLatitude(parser.getValue(e, "lat"));
		d.setLongitude(parser.getValue(e, "long"));
		d.setDistance(parser.getValue(e, "Distance"));
		d.setDealType(parser.getValue(e, "Deal_Type"));
		d.setSignage(parser.getValue(e, "signage"));
		d.setAccessibility(parser.getValue(e, "accessibility"));
		d.setPoints(parser.getValue(e, "Points"));
		d.setDealCount(parser.getValue(e, "store_deal_count"));
		d.setCity(parser.getValue(e, "city_name"));
		d.setCountry(parser.getValue(e, "country_name"));
		d.setAddress(parser.getValue(e, "address"));
		d.setState(parser.getValue(e, "state_name"));
		return d;
	}
	
	public static RxModel mapRx(XMLParser parser, Element e) {
		RxModel d = new RxModel();
		d.setBin(parser.getValue(e, "Insurance_BIN"));
		d.setPcn(parser.getValue(e, "Insurance_PCN"));
		d.setGroup(parser.getValue(e, "Insurance_Group"));
		d.setMemberId(parser.getValue(e, "Card_Number"));
		return d;
	}
	
	public static Deal mapSaved(XMLParser parser, Element e) {
		Deal deal = Utils.mapDeal(parser, e);
		deal.setSummary(parser.getValue(e, "Description"));
		deal.setSavedAmt(parser.getValue(e, "End_Amount"));
		deal.setRedeemDate(parser.getValue(e, "Transaction_Date"));
		deal.setTitle(parser.getValue(e, "brand_name"));
		deal.setImageUrl(parser.getValue(e, "brand_image"));
		return deal;
	}
	
	public static DealDetailModel mapDealDetailModel(XMLParser parser, Element e) {
		DealDetailModel dealDetailModel = new DealDetailModel();
		dealDetailModel.setCityName(parser.getValue(e, "city_name"));
		dealDetailModel.setCountryName(parser.getValue(e, "country_name"));
		dealDetailModel.setAddress(parser.getValue(e, "address"));
		dealDetailModel.setStateName(parser.getValue(e, "state_name"));
		dealDetailModel.setId(parser.getValue(e, "Deal_ID"));
		dealDetailModel.setBrandName(parser.getValue(e, "brand_name"));
		dealDetailModel.setBrandImage(parser.getValue(e, "brand_image"));
		dealDetailModel.setContactNumber(parser.getValue(e, "contact_number"));
		dealDetailModel.setDescription(parser.getValue(e, "deal_description"));
		dealDetailModel.setSummary(parser.getValue(e, "summary"));
		dealDetailModel.setLatitude(parser.getValue(e, "lat"));
		dealDetailModel.setLongitude(parser.getValue(e, "long"));
		dealDetailModel.setStartDate(parser.getValue(e, "start_date"));
		dealDetailModel.setEndDate(parser.getValue(e, "end_date"));
		dealDetailModel.setWebsite(parser.getValue(e, "website"));
		dealDetailModel.setOnlineUrl(parser.getValue(e, "online_url"));
		dealDetailModel.setRedeemWays(parser.getValue(e, "Redeem_Way"));
		dealDetailModel.setOffer(parser.getValue(e, "deal_offer"));
		dealDetailModel.setOfferType(parser.getValue(e, "deal_offer_type"));
		dealDetailModel.setMaxRedeemMonth(parser.getValue(e, "max_redeem_month"));
		dealDetailModel.setMaxRedeemWeek(parser.getValue(e, "max_redeem_week"));
		dealDetailModel.setMaxRedeemYear(parser.getValue(e, "max_redeem_year"));
		dealDetailModel.setStatus(parser.getValue(e, "Deal_Status"));
		dealDetailModel.setZipcode(parser.getValue(e, "zipcode"));
		dealDetailModel.setTermsAndCond(parser.getValue(e, "terms_cond"));
		dealDetailModel.setDistance(parser.getValue(e, "Distance"));
		dealDetailModel.setRdmInstr(parser.getValue(e, "redeemInstruction"));
		dealDetailModel.setOnlineRdmInstr(parser.getValue(e, "redeemInstructionOnline"));
		dealDetailModel.setRedeemCode(parser.getValue(e, "redeem_code"));
		dealDetailModel.setMobileRdmInstr(parser.getValue(e, "redeemInstructionPhone"));
		dealDetailModel.setRedeemPhone(parser.getValue(e, "Phone_Number"));
		dealDetailModel.setCategory(parser.getValue(e, "Category"));
		dealDetailModel.setRated(parser.getValue(e, "Rated"));
		dealDetailModel.setFavorited(parser.getValue(e, "Favorite"));
		dealDetailModel.setQrcode(parser.getValue(e, "qrcode"));
		dealDetailModel.setSignage(parser.getValue(e, "signage"));
		dealDetailModel.setAccessibility(parser.getValue(e, "accessibility"));
		return dealDetailModel;
	}

	public static void showExitAlert(String msg, final Activity activity) {
		if(activity == null) {
			return;
		}
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setMessage(msg);

		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.moveTaskToBack(true);
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertDialog.show();
				} 
			});
		}
	}

	public static void showExitAlert(final Activity activity) {
		String msg = "Server Is Currently Not Available. Check your internet connection. Do You Want To Exit?";
		Utils.showExitAlert(msg, activity);
	}

	public static void showMessage(String msg,final Activity activity) {
		if(activity == null) {
			return;
		}
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertDialog.show();
				} 
			});
		}
	}

	public static int getNumericOrZero(String value) {
		int rtn = 0;
		try {
			rtn = Integer.parseInt(value);
		} catch (Exception e) {}
		return rtn;
	}

	public static String getXmlTagValue(String outPut,String tag) {
		int indexStart = outPut.indexOf("<"+tag+">");
		int indexend   = outPut.indexOf("</"+tag+">");
		String s = "";
		if(indexStart > -1 && indexend >= indexStart) {
			String temp = outPut.substring(indexStart, indexend);
			String[] parts = temp.split("<"+tag+">");
			// an empty tag leaves nothing after the opening tag
			s  = parts.length > 1 ? parts[1] : "";
		}
		return s;
	}
	
	public static String getFormatedToday() {
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM/dd/yyyy");
		return simpleDateFormat.format(new Date());
	}
	
	public static String getAddressFromDealDetail(Deal dModel) {
		String address = "";
		if(isNotEmptyString(dModel.getAddress())) {
			address += dModel.getAddress()+", ";
		}
		if(isNotEmptyString(dModel.getCity())) {
			address += dModel.getCity()+", ";
		}
		if(isNotEmptyString(dModel.getState())) {
			address += dModel.getState()+", ";
		}
		if(isNotEmptyString(dModel.getCountry())) {
			address += dModel.getCountry();
		}
		return address;
	}
	
	public static String getAddressFromDealDetail(DealDetailModel dModel) {
		String address = "";
		if(isNotEmptyString(dModel.getAddress())) {
			address += dModel.getAddress()+", ";
		}
		if(isNotEmptyString(dModel.getCityName())) {
			address += dModel.getCityName()+", ";
		}
		if(isNotEmptyString(dModel.getStateName())) {
			address += dModel.getStateName()+", ";
		}
		if(isNotEmptyString(dModel.getCountryName())) {
			address += dModel.getCountryName();
		}
		return address;
	}
	
	public static String getWebViewContentFor(String summary) {
		return Utils.getWebViewContentFor(summary, 15);
	}

	public static String getWebViewContentFor(String summary,int fontsize) {
		return "<html><body>"+ 
	    "<div id ='foo' align='left' style='line-height:18px; font-size:"+fontsize+"px; float:left; font-family:helvetica;background-color:white; color:#000;'>"+
		summary+ 
		"<div></body></html>";
	}
	
	public static String encodeURL(String imageUrl) {
		try {
			imageUrl = URLEncoder.encode(imageUrl, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return imageUrl;
	}

	public static double getDoubleFor(String value) {
		double i = Double.MIN_VALUE;
		try {
			i = Double.parseDouble(value);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	public static int getIntegerFor(String value) {
		int i = Integer.MIN_VALUE;
		try {
			i = Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	public static void savePreferences(String key, int value, Context activity) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void savePreferences(String key, boolean value,Context activity) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void savePreferences(String key, String value,Context activity) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void loadContextFromPreference(SharedPreferences sharedPreferences) {

		ApplicationContext applicationContext = ApplicationContext.getInstance();
		String key;
		
		key  = sharedPreferences.getString("password", "");
		applicationContext.setPassword(key);
		
		key  = sharedPreferences.getString("username", "");
		applicationContext.setUserName(key);
		
		key  = sharedPreferences.getString("contactNumber", "");
		applicationContext.setContactNumber(key);
		
		key  = sharedPreferences.getString("phone", "");
		applicationContext.setPhone(key);
		
		key  = sharedPreferences.getString("zipcode", "");
		applicationContext.setZipcode(key);
		
		key  = sharedPreferences.getString("country", "");
		applicationContext.setCountry(key);
		
		key  = sharedPreferences.getString("stateId", "");
		applicationContext.setStateId(key);
		
		key  = sharedPreferences.getString("state", "");
		applicationContext.setState(key);

		key  = sharedPreferences.getString("memberCity", "");
		applicationContext.setMemberCity(key);
		
		key  = sharedPreferences.getString("cityId", "");
		applicationContext.setCityId(key);

		key  = sharedPreferences.getString("address2", "");
		applicationContext.setAddress2(key);

		key  = sharedPreferences.getString("address1", "");
		applicationContext.setAddress1(key);
		
		key  = sharedPreferences.getString("validDate", "");
		applicationContext.setValidDate(key);

		
		key  = sharedPreferences.getString("lastName", "");
		applicationContext.setLastName(key);
		
		key  = sharedPreferences.getString("firstName", "");
		applicationContext.setFirstName(key);

		key  = sharedPreferences.getString("apiKey", "");
		applicationContext.setApiKey(key);
		
		key  = sharedPreferences.getString("email", "");
		applicationContext.setEmail(key);

		key  = sharedPreferences.getString("loggedUserId", "");
		applicationContext.setLoggedUserId(key);

		key  = sharedPreferences.getString("lattitude", "");
		applicationContext.setLatitude(key,null);
		
		key  = sharedPreferences.getString("longitude", "");
		applicationContext.setLongtitude(key,null);

		key  = sharedPreferences.getString("currentCity", "");
		applicationContext.setCurrentCityName(key,null);
			
		key  = sharedPreferences.getString("saved", "");
		applicationContext.setSaved(key);

		key  = sharedPreferences.getString("points", "");
		applicationContext.setPoints(key);
		
		key  = sharedPreferences.getString("memberType", "");
		applicationContext.setMemberType(key);
		
		key  = sharedPreferences.getString("validDate", "");
		applicationContext.setValidDate(key);

		key  = sharedPreferences.getString("group", "");
		applicationContext.setSystemGroup(key);
		
		key  = sharedPreferences.getString("subgroup", "");
		applicationContext.setSubGroup(key);

		key  = sharedPreferences.getString("localNotification", "");
		applicationContext.setLocalNotification(key);

		key  = sharedPreferences.getString("logo", "");
		applicationContext.setBlogo(key);
		
		boolean bkey = sharedPreferences.getBoolean("beacon", false);
		applicationContext.setBeacon(bkey);
		
		bkey = sharedPreferences.getBoolean("push", true);
		applicationContext.setPush(bkey);

		bkey = sharedPreferences.getBoolean("loc", true);
		applicationContext.setLocation(bkey);
		
		key  = sharedPreferences.getString("currentCity", "");
		applicationContext.setCurrentCityName(key,null);

		int ikey  = sharedPreferences.getInt("distance", 10);
		applicationContext.setProgress(ikey,null);
	}

	public static void loadPreferenceFromContext(Context activity) {
		
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		
		savePreferences("email", applicationContext.getEmail(), activity);

		savePreferences("firstName", applicationContext.getFirstName(), activity);
		
		savePreferences("lastName", applicationContext.getLastName(), activity);
		
		savePreferences("validDate", applicationContext.getValidDate(), activity);
		
		savePreferences("address1", applicationContext.getAddress1(), activity);
		
		savePreferences("address2", applicationContext.getAddress2(), activity);
		
		savePreferences("memberCity", applicationContext.getMemberCity(), activity);
		
		savePreferences("state", applicationContext.getState(), activity);

		savePreferences("country", applicationContext.getCountry(), activity);
		
		savePreferences("zipcode", applicationContext.getZipcode(), activity);
		
		savePreferences("phone", applicationContext.getPhone(), activity);
		
		savePreferences("contactNumber", applicationContext.getPhone(), activity);
		
		savePreferences("saved", applicationContext.getSaved(), activity);

		savePreferences("points", applicationContext.getPoints(), activity);
		
		savePreferences("loggedUserId", applicationContext.getApiKey(), activity);
		
		savePreferences("apiKey", applicationContext.getApiKey(), activity);

		savePreferences("username", applicationContext.getUserName(), activity);

		savePreferences("password", applicationContext.getPassword(), activity);

		savePreferences("memberType", applicationContext.getMemberType(), activity);

		savePreferences("subgroup", applicationContext.getSubGroup(), activity);

		savePreferences("group", applicationContext.getSystemGroup(), activity);

		savePreferences("beacon", applicationContext.isBeacon(), activity);

		savePreferences("push", applicationContext.isPush(), activity);
		
		savePreferences("loc", applicationContext.isLocation(), activity);

		savePreferences("distance", applicationContext.getProgress(), activity);

		savePreferences("localNotification", applicationContext.getLocalNotification(), activity);
		
		savePreferences("logo", applicationContext.getBlogo(), activity);
	}

	public static void writeExceptionToSD(String errorStr, Throwable t) {
		StringWriter stackTrace = new StringWriter();
		t.printStackTrace(new PrintWriter(stackTrace));
		Utils.writeExceptionToSD("************ CAUSE OF ERROR ************\n\n"+stackTrace.toString()+"************ END OF ERROR ************\n\n");
	}

	public static void writeExceptionToSD(String errorStr) {
	}
	
	public static void downloadImageToSD(String urlString) {
		try {
			URL url = new URL(urlString);
			try (InputStream input = url.openStream()) {
				File storagePath = Environment.getExternalStorageDirectory();
				try (OutputStream output = new FileOutputStream(storagePath + "/myImage.png")) {
					byte[] buffer = new byte[8 * 1024];
					int len;
					while ((len = input.read(buffer, 0, buffer.length)) >= 0) {
						output.write(buffer, 0, len);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static void setLogo(View view,Activity activity) {
		ApplicationContext ctx = ApplicationContext.getInstance();
		if(Utils.isNotEmptyString(ctx.getBlogo()) && activity != null) {
			ImageView back = (ImageView) view.findViewById(R.id.logo);
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
	                .cacheOnDisc(true).resetViewBeforeLoading(true).build();
			File myDir = activity.getFilesDir();
			String imageInSD = "file:///" + myDir.getPath()+"/logo.jpg";
		    imageLoader.displayImage(imageInSD, back, options);
		}
	}

	public static void setLogo(Activity activity) {
		ApplicationContext ctx = ApplicationContext.getInstance();
		if(Utils.isNotEmptyString(ctx.getBlogo()) && activity != null) {
			ImageView back = (ImageView) activity.findViewById(R.id.logo);
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
	                .cacheOnDisc(true).resetViewBeforeLoading(true).build();
			File myDir = activity.getFilesDir();
			String imageInSD = "file:///" + myDir.getPath()+"/logo.jpg";
		    imageLoader.displayImage(imageInSD, back, options);
		}
	}

	public static boolean isMembershipExpired(ApplicationContext applicationContext) {
		boolean rtn = true;
		Date today = new Date();
		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		try {
			Date expDate = (Date) formatter.parse(applicationContext.getValidDate());
			if(expDate.compareTo(today) > 0) {
				rtn = false;
			}
		} catch (Exception e) {}
		return rtn;
	}

	public static void clearPreferences(Activity activity) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear().commit();
	}

	public static final String MESSAGE_COUNT_INTENT = "com.viprewards.android.MESSAGE_COUNT_INTENT";
	
	public static final String BEACON_INTENT = "com.viprewards.android.BEACON_INTENT";

	public static void clear(ImageView backIV) {
		if(backIV != null) {
			backIV.setBackgroundResource(0);
			backIV.setOnClickListener(null);
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static Message mapMessage(XMLParser parser, Element e) {
		Message message = new Message();
		message.setSubject(parser.getValue(e, "Subject"));
		message.setDetail(parser.getValue(e, "Message"));
		message.setReadStatus(parser.getValue(e, "Date_Read"));
		message.setId(parser.getValue(e, "Message_ID"));
		return message;
	}

	public static void showMap(DealDetailModel dModel, Fragment fragment) {
		if(Utils.isNotEmptyOrNullString(dModel.getLatitude()) && Utils.isNotEmptyOrNullString(dModel.getLongitude())){
			double latitude;
			double longitude;
			latitude = Double.parseDouble(dModel.getLatitude());
			longitude = Double.parseDouble(dModel.getLongitude());
			if(	latitude < -90.0
				|| latitude > 90.0
				|| longitude < -180.0
				|| longitude > 180.0) {
				showMessage("Location details are not available", fragment.getActivity());
			} else {
				Intent intent = new Intent(fragment.getActivity(), MyMapActivity.class);
				intent.putExtra("longitude",longitude);
				intent.putExtra("latitude",latitude);
				intent.putExtra("CalledFromHome",false);
				fragment.startActivity(intent);
			}
		}
	}

	public static ProgressDialog showProgressDialog(final Activity activity,String title, String message,ProgressDialog pd) {
		return Utils.showProgressDialog(activity, title, message, true, false,pd);
	}
	
	public static ProgressDialog showProgressDialog(final Activity activity,String title, String message,boolean indeterminate,boolean cancelable,ProgressDialog pd) {
		ProgressDialog myPd_ring = pd;
		if(pd != null && pd.isShowing()) {
			myPd_ring = pd;
		} else {
			myPd_ring=new ProgressDialog(activity);
			myPd_ring.setMessage(message);
			myPd_ring.setIndeterminate(indeterminate);
			myPd_ring.setCancelable(cancelable);
			if(activity != null) {
				final ProgressDialog dialog = myPd_ring;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.show();
					}
				});
			}
		}
		return myPd_ring;
	}

	public static void dismissProgressDialog(Activity baseActivity,final ProgressDialog myPd_ring) {
		if(baseActivity != null && myPd_ring != null && myPd_ring.isShowing()) {
			baseActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myPd_ring.dismiss();
				}
			});
		}
	}
	
	public static String getEncodedUrlForShutter(String imageUrl) {
		int questionMark = imageUrl.lastIndexOf("?");
		return questionMark > 0 ? imageUrl.substring(0,questionMark).replaceAll(" ", "+") + "?"+imageUrl.substring(questionMark+1, imageUrl.length()).replaceAll(" ", "%20")
								: imageUrl.replaceAll(" ", "+");
	}
	
	public static boolean isEqual(String bluLocId,String lastBeacon) {
		return Utils.isNotEmptyString(bluLocId) && Utils.isNotEmptyString(lastBeacon) ? bluLocId.equalsIgnoreCase(lastBeacon) : false;
	}

	public static BeaconMessageModel parseBeaconMessage(XMLParser parser, Element e) {
		BeaconMessageModel message = new BeaconMessageModel();
		message.setHotDealId(parser.getValue(e, "HotDeal_ID"));
		message.setMessage(parser.getValue(e, "message"));
		message.setNoOfDeals(parser.getValue(e, "No_Of_Deals"));
		message.setPopupHeader(parser.getValue(e, "popup_header"));
		message.setPopupMessage(parser.getValue(e, "popup_message"));
		message.setTimer(parser.getValue(e, "timer"));
		message.setDealId(parser.getValue(e, "deal_id"));
		message.setAction(parser.getValue(e, "action"));
		message.setBrandName(parser.getValue(e, "Brand_Name"));
		return message;
	}

	public static List<Slider> getSliders(XMLParser parser, Element e) {
		List<Slider> list = new ArrayList<Slider>();
		list.add(extractSlider(parser, e, "Slider_1","Slider_1_Alt","Slider_1_Link"));
		list.add(extractSlider(parser, e, "Slider_2","Slider_2_Alt","Slider_2_Link"));
		list.add(extractSlider(parser, e, "Slider_3","Slider_3_Alt","Slider_3_Link"));
		list.add(extractSlider(parser, e, "Slider_4","Slider_4_Alt","Slider_4_Link"));
		list.add(extractSlider(parser, e, "Slider_5","Slider_5_Alt","Slider_5_Link"));
		return list;
	}

	private static Slider extractSlider(XMLParser parser, Element e, String slider,String sliderAlt, String sliderLink) {
		Slider one = new Slider();
		one.setImgUrl(parser.getValue(e, slider));
		one.setAlt(parser.getValue(e, sliderAlt));
		one.setLink(parser.getValue(e, sliderLink));
		return one;
	}

	public static void startBrowser(Fragment fragment, String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		fragment.startActivity(browserIntent);
	}

	public static void openUpgradeUrl(Fragment fragment) {
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		String url = "https://rewards.example/benefits/upgradepopup.asp?" + Utils.getURLParamAfterEncodingWithoutSeperator("Username", applicationContext.getUserName());
		Utils.startBrowser(fragment, url);
	}
	
	/**
	 * Unbinding drawable for each children.
	 */
	public static void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(null);
			} else if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					unbindDrawables(viewGroup.getChildAt(i));
				}
				if (!(view instanceof AdapterView)) {
					viewGroup.removeAllViews();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getTrimmedMiles(String distance) {
		int dotIndex = distance.indexOf('.');
		if(dotIndex > 0 && dotIndex + 3 <= distance.length()) {
			return distance.substring(0, dotIndex+3)+" mi";
		} else {
			return distance+" mi";
		}
	}

	public static boolean isServiceRunning(String serviceName,Context ctx) {
	    ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceName.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}	
	
	public static String getMessageCount(XMLParser parser, Element e) {
		return parser.getValue(e, "Unread_Messages");
	}

	public static void updateBadge() {
		ApplicationContext ctx = ApplicationContext.getInstance();
		if(Utils.isNotEmptyString(ctx.getApiKey())) {
			String url = Utils.getUrlFor("message_summary.asp")+Utils.getURLParamAfterEncoding("P4", ctx.getApiKey());
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url);
			Document doc = parser.getDomElement(xml);
			if(doc == null) {
				return;
			}
			NodeList nl = doc.getElementsByTagName("record");
			if(nl.getLength() > 0) {
				Element e = (Element) nl.item(0);
				String count = Utils.getMessageCount(parser, e);
				try {
					Integer integer =  Integer.valueOf(count);
					if(integer.intValue() > 0) {
						BaseActivity.setBadge(count);
					} else {
						BaseActivity.setBadge("");
					}
				} catch (Exception exp) {
					Utils.writeExceptionToSD(exp.getMessage() + " Count from server = "+ count);
				}
			} 
		}
	}
}
