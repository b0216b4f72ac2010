/*
 * Fetches one page of deals as XML from the server, merges it into a list shared with subclasses,
 * and builds the request URLs from the filters held in applicationContext. A subclass appends
 * paging and search parameters to getBaseListingURL or getBaseListingUrlWitoutLatLong and passes
 * the result to getList. It then reads productList, currentPage and fullyLoaded to decide whether
 * another page is worth requesting.
 */
package com.application.viprewards;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.application.viprewards.data.Deal;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * The <code>ProductListingBase</code> class extends the functionality the Base
 * fragment. Base Fragment class that contains basic common functions between
 * the list and map fragments. This is a model class with all easy common
 * operation.
 */
public class ProductListingBase extends BeaconRespondableFragment {
	/**
	 * Replaced by reference in setProductList rather than copied; getList changes it only through
	 * runnables posted to the UI thread.
	 */
	protected List<Deal> productList = new ArrayList<Deal>();
	/**
	 * Page number sent as PageNo; the callers shown raise it before each request.
	 */
	public int currentPage = 1;
	protected String general = "All";
	/**
	 * Sent as PageSize by the callers in ProductMap.
	 */
	public int displayPerPage = 20;
	/**
	 * Set once a page holds a record count other than 20, which callers treat as the last page.
	 */
	protected boolean fullyLoaded = false;
	private String choice;
	/**
	 * Guards against overlapping fetches: a call made while one is running returns false without a
	 * request.
	 */
	protected boolean loading = false;

	public void setProductList(List<Deal> productList) {
		this.productList = productList;
	}

	/**
	 * Returns true only when the XML parsed, held no record elements and productList was still
	 * empty; every other outcome, including a failed download or parse, returns false. Example: an
	 * empty first page returns true, while a page of 12 records after 20 loaded queues them for
	 * appending, sets fullyLoaded and returns false.
	 */
	protected boolean getList(final String url, final boolean clear) {
		if (loading) {
			return false;
		}
		loading = true;
		Log.e("Alex", "inside getList url" + url);

		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(url); // getting XML
		Document doc = parser.getDomElement(xml); // getting DOM element
		final List<Deal> newList = new ArrayList<Deal>();
		if (doc != null) {
			NodeList records = doc.getElementsByTagName("record");
			if (records.getLength() > 0) {
				for (int i = 0; i < records.getLength(); i++) {
					Element element = (Element) records.item(i);
					Deal deal = Utils.mapDeal(parser, element);
					newList.add(deal);
				}
				final FragmentActivity activity = getActivity();
				if (activity != null) {
					// The Thread serves only as a Runnable and is never started, so its run method
					// executes the list update on the UI thread.
					activity.runOnUiThread(new Thread(new Runnable() {

						@Override
						public void run() {
							// With clear set, the new page replaces the list instead of extending
							// it.
							if (clear)
								productList.clear();
							productList.addAll(newList);
						}
					}));
				}
				if (records.getLength() != 20) {
					fullyLoaded = true;
				}
			} else {
				// An empty page with nothing loaded yet is reported to the caller instead of
				// showing a message. An empty page after earlier pages shows "Data Does Not
				// Exist", and with clear set the deals of the previous filter go as well.
				if (productList.size() < 1) {
					loading = false;
					return true;
				} else {
					final FragmentActivity activity = getActivity();
					if (clear && activity != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								productList.clear();
							}
						});
					}
					Utils.showMessage("Data Does Not Exist", getActivity());
				}
			}
		} else {
			// A null DOM means the download or parse failed, and that path ends in the exit alert.
			Utils.showExitAlert(getActivity());
		}
		// Reset on every path that reaches here so a later call can fetch again.
		loading = false;
		return false;
	}

	/**
	 * This method is used to set the currentPage.
	 * 
	 * @param currentPage
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * This method is used to set the fullyLoaded.
	 * 
	 * @param fullyLoaded
	 */
	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Appends each filter as an encoded parameter. Category is left out for All Categories,
	 * Merchant_Name falls back to ALL, and choice is added only when it is non-empty.
	 */
	public String getBaseListingURL() {
		String url = Utils.getUrlFor("Merchant.asp");
		url += Utils.getURLParamAfterEncoding("lat", applicationContext.getLatitude());
		url += Utils.getURLParamAfterEncoding("long", applicationContext.getLongtitude());
		url += Utils.getURLParamAfterEncoding("General", applicationContext.getGeneral());
		url += Utils.getURLParamAfterEncoding("General_deals", applicationContext.getGeneralDeal());
		url += Utils.getURLParamAfterEncoding("distance", "" + applicationContext.getProgress());
		url += "All Categories".equals(applicationContext.getCategoryName()) ? "" : Utils.getURLParamAfterEncoding("Category", applicationContext.getCategoryName());
		url += Utils.getURLParamAfterEncoding("Merchant_Name", Utils.isNotEmptyOrNullString(applicationContext.getMerchantName()) ? applicationContext.getMerchantName() : "ALL");
		url += Utils.getURLParamAfterEncoding("Merchant_Address", Utils.isNotEmptyOrNullString(applicationContext.getMerchantAddress()) ? applicationContext.getMerchantAddress() : "");
		if (Utils.isNotEmptyOrNullString(getChoice()))
			url += Utils.getURLParamAfterEncoding("choice", getChoice());
		return url;
	}
	/**
	 * Carries the same filters as getBaseListingURL minus lat and long, so the caller supplies its
	 * own coordinates, as ProductMap does with the camera target.
	 */
	public String getBaseListingUrlWitoutLatLong() {
		String url = Utils.getUrlFor("Merchant.asp");
		url += Utils.getURLParamAfterEncoding("distance", "" + applicationContext.getProgress());
		url += Utils.getURLParamAfterEncoding("General", applicationContext.getGeneral());
		url += Utils.getURLParamAfterEncoding("General_deals", applicationContext.getGeneralDeal());
		url += "All Categories".equals(applicationContext.getCategoryName()) ? "" : Utils.getURLParamAfterEncoding("Category", applicationContext.getCategoryName());
		url += Utils.getURLParamAfterEncoding("Merchant_Name", Utils.isNotEmptyOrNullString(applicationContext.getMerchantName()) ? applicationContext.getMerchantName() : "ALL");
		url += Utils.getURLParamAfterEncoding("Merchant_Address", Utils.isNotEmptyOrNullString(applicationContext.getMerchantAddress()) ? applicationContext.getMerchantAddress() : "");
		if (Utils.isNotEmptyOrNullString(getChoice()))
			url += Utils.getURLParamAfterEncoding("choice", getChoice());
		return url;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public String getChoice() {
		return choice;
	}
}
