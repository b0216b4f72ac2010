/*
 * Shows the loaded deals as pins on a map and pages more in on demand. LoadMore fetches the next
 * page through getList on a background thread, then messages handler, which redraws through
 * setMarkers: it centres the camera, rebuilds every pin in pinLocation and registers the marker
 * listener. The update button resets paging and reloads around the camera's current centre. A pin
 * click looks up its list index through allMarkersMap and opens a dialog whose taps lead either to
 * the deal detail fragment or to the external Maps app. The fragment shares productList,
 * currentPage and fullyLoaded with its base class and one pDialog across its tasks.
 */
package com.application.viprewards;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.viprewards.data.Deal;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.Utils;
import com.applidium.shutterbug.FetchableImageView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * The <code>ProductMap</code> class extends the list based functionality to
 * render data on the google map. User can display data on the map and get zoom
 * in function.
 */
public class ProductMap extends ProductListingBase implements GoogleMap.OnMarkerClickListener {

	private GoogleMap myMapView;
	private View view;
	/**
	 * Rebuilt on each pinLocation; each item's category id holds the index of its deal in
	 * productList, which onMarkerClick parses back.
	 */
	private Map<Marker, MyItem> allMarkersMap = new HashMap<Marker, MyItem>();
	/**
	 * A single progress dialog handle shared by LoadMore and clickListener and dismissed in
	 * onPause.
	 */
	private ProgressDialog pDialog;
	/**
	 * Receives a message after each page load and on first setup; it redraws all pins and hides
	 * the show-more button once the last page has arrived.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			setMarkers();
			if (fullyLoaded) {
				showmore.setVisibility(View.INVISIBLE);
			}
		};
	};

	private Button showmore;
	private Button updateMap;
	/**
	 * Resets paging and the map, then loads the first page around the map's visible centre instead
	 * of the stored location.
	 */
	private Handler handlerupdate = new Handler() {

		public void handleMessage(Message msg) {
			fullyLoaded = false;
			// Set to 0 because LoadMore increments before requesting, so the reload asks for
			// PageNo 1.
			currentPage = 0;
			// The list and the map's markers are both emptied so that no pins from the previous
			// area remain.
			productList.clear();
			myMapView.clear();
			showmore.setVisibility(View.VISIBLE);
			LoadMore lm = new LoadMore();
			LatLng target = getCurrentLocation();
			lm.target = target;
			lm.update = true;
			lm.execute();
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Installs the handler as the default for every thread in the process, not only for this
		// fragment.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		try {
			view = inflater.inflate(R.layout.production_map, container, false);
		} catch (InflateException e) {
			// map is already there, just return view as it is
		}
		// A permit-all policy switches off the StrictMode checks for this thread, including
		// network access on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// getMap can yield null; setUpMapIfNeeded enables the location layer and draws only when
		// it did not.
		myMapView = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		showmore = (Button) view.findViewById(R.id.showmore);
		showmore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Once the last page has loaded, further taps do nothing.
				if (!fullyLoaded) {
					LoadMore lm = new LoadMore();
					lm.execute();
				}
			}
		});
		updateMap = (Button) view.findViewById(R.id.updateMap);
		updateMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The reset runs as a handler message rather than inline in the click.
				handlerupdate.sendEmptyMessage(0);
			}
		});
		Utils.clear(VipRewardsApplication.getBackIV());
		// Clicks on the shared back arrow within 5000 ms of the last one are ignored, and each
		// accepted click pops one back-stack entry when there is one.
		VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000) {

			public void onDebouncedClick(View v) {
				final FragmentActivity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (getFragmentManager().getBackStackEntryCount() > 0) {
								getFragmentManager().popBackStackImmediate();
							}
						}
					});
				}
			}
		});
		VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
		setUpMapIfNeeded(myMapView);
		general = applicationContext.getGeneral();
		return view;
	}

	/**
	 * Draws whatever productList already holds by messaging handler; without the Maps app it hides
	 * paging and shows a dialog that can't be dismissed by touching outside.
	 */
	private void setUpMapIfNeeded(GoogleMap mMap) {
		if (isGoogleMapsInstalled()) {
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
				handler.sendEmptyMessage(0);
			}
		} else {
			showmore.setVisibility(View.INVISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Install Google Maps, Or go back by clicking back button");
			builder.setCancelable(false);
			builder.setPositiveButton("Install", getGoogleMapsListener());
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent. With no activity
	 * attached, the method skips the lookup and reports true.
	 */
	public boolean isGoogleMapsInstalled() {
		try {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			}
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Install opens the Maps store page and finishes the host activity.
	 */
	public DialogInterface.OnClickListener getGoogleMapsListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
				startActivity(i);
				getActivity().finish();
			}
		};
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		MyItem item = allMarkersMap.get(marker);
		if (item != null) {
			String id = item.getCategory_id();
			// The stored category id is an index, not a category. Example: the pin built from
			// productList.get(3) carries "3", so the dialog shows the same deal, as long as the
			// list has not changed since the last redraw.
			final Deal data = productList.get(Integer.parseInt(id.trim()));
			final Dialog d = new Dialog(getActivity());
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
			d.setContentView(R.layout.marker_row);
			RelativeLayout l = ((RelativeLayout) d.findViewById(R.id.host));
			l.setClickable(true);
			l.setOnClickListener(clickListener(data, d));
			FetchableImageView ivPhoto = ((FetchableImageView) d.findViewById(R.id.list_image));
			ivPhoto.setOnClickListener(clickMapIconListener(data, d));
			ImageView tvType = ((ImageView) d.findViewById(R.id.points));
			tvType.setOnClickListener(clickListener(data, d));
			String address = Utils.getAddressFromDealDetail(data);
			TextView summary1 = (TextView) d.findViewById(R.id.title);
			summary1.setText(address);
			d.show();
		}
		// Returning false lets the map also run its default marker handling, which centres the
		// camera on the pin and opens its info window.
		return false;
	}

	/**
	 * Asks for confirmation, then opens a geo URI limited to the Maps package. resolveActivity is
	 * checked first so that a missing app produces a message instead of a failed start.
	 */
	private View.OnClickListener clickMapIconListener(final Deal data, final Dialog d) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final FragmentActivity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							alertDialogBuilder.setTitle("Google Maps");
							alertDialogBuilder.setMessage("Would you like to use google maps app?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Example: latitude "40.1" and longitude "-3.2" give
									// "geo:40.1,-3.2".
									String uri = String.format(Locale.ENGLISH, "geo:" + data.getLatitude() + "," + data.getLongitude());
									Uri gmmIntentUri = Uri.parse(uri);
									Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
									mapIntent.setPackage("com.google.android.apps.maps");
									if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
										startActivity(mapIntent);
									} else {
										Utils.showMessage("Google Maps not installed, Please Check.", activity);
									}
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					});

				}
			}
		};
	}

	@Override
	public void onPause() {
		// The dialog is dismissed before pausing so that no progress dialog outlives the visible
		// fragment.
		Utils.dismissProgressDialog(getActivity(), pDialog);
		super.onPause();
	}

	private LatLng getCurrentLocation() {
		// The camera target is the point at the centre of the visible map, which the update reload
		// uses as its lat and long.
		return myMapView.getCameraPosition().target;
	}

	/**
	 * Centres on the stored location, or on the first deal when location is off and the list is
	 * non-empty, using the stored progress value as the zoom level. It then animates the zoom over
	 * 2000 ms before placing pins.
	 */
	private void setMarkers() {
		ApplicationContext instance = ApplicationContext.getInstance();
		LatLng center = new LatLng(Double.valueOf(instance.getLatitude()), Double.valueOf(instance.getLongtitude()));
		if (!instance.isLocation() && Utils.isNotEmptyList(productList)) {
			center = new LatLng(Double.valueOf(productList.get(0).getLatitude()), Double.valueOf(productList.get(0).getLongitude()));
		}
		myMapView.moveCamera(CameraUpdateFactory.newLatLngZoom(center, instance.getProgress()));
		myMapView.animateCamera(CameraUpdateFactory.zoomTo(instance.getProgress()), 2000, null);
		pinLocation();
		setClusterListeners();
	}

	public void setClusterListeners() {
		myMapView.setOnMarkerClickListener(this);
	}

	/**
	 * Clears only the lookup map, not the map's own markers. Deals with an empty latitude or
	 * longitude get no pin, and each placed pin extends the bounds the camera then animates to.
	 */
	public void pinLocation() {
		allMarkersMap.clear();
		boolean hasPoints = false;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < productList.size(); i++) {
			Deal deal = productList.get(i);
			if (!Utils.isEmptyString(deal.getLatitude()) && !Utils.isEmptyString(deal.getLongitude())) {
				MyItem m = new MyItem(Double.parseDouble(deal.getLatitude()), Double.parseDouble(deal.getLongitude()));
				m.setBrand_name(deal.getTitle());
				m.setBrand_image(deal.getImageUrl());
				m.setSummary(deal.getSummary());
				// The deal's index i is kept so that a marker click can find the deal again.
				m.setCategory_id(String.valueOf(i));
				Marker myMarker = myMapView.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(deal.getLatitude()), Double.parseDouble(deal.getLongitude()))).title(m.getBrand_name()).snippet(m.getSummary()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
				allMarkersMap.put(myMarker, m);
				hasPoints = true;
				builder.include(myMarker.getPosition());
			}
		}
		// LatLngBounds.Builder.build throws when no point was included, so bounds are built only
		// after a pin was added. The first redraw can come before the map has been laid out, when
		// bounds without a size throw, so the screen's size stands in for the map's until then.
		if (hasPoints) {
			LatLngBounds bounds = builder.build();
			// With zero padding, the outermost pins sit on the screen edge.
			int padding = 0;
			CameraUpdate cu = view.getWidth() > 0 ? CameraUpdateFactory.newLatLngBounds(bounds, padding)
					: CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, padding);
			myMapView.animateCamera(cu);
		}
	}

	/**
	 * Swaps the list reference only; pins follow on the next redraw.
	 */
	@Override
	public void setProductList(List<Deal> productList) {
		this.productList = productList;
	}

	/**
	 * target and update are set only by handlerupdate. A task started from show-more leaves update
	 * false and uses the stored location.
	 */
	class LoadMore extends AsyncTask<Void, Void, Void> {
		private LatLng target;
		private boolean update;

		@Override
		protected void onPreExecute() {
			pDialog = Utils.showProgressDialog(getActivity(), "", "Please wait..", true, false, pDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Incremented before the request: from the initial value 1, the first show-more asks
			// for page 2.
			currentPage++;
			if (update) {
				// Builds the base URL without coordinates, then adds the camera target's lat and
				// long, page size, page number and any search text.
				getList(getBaseListingUrlWitoutLatLong() + Utils.getURLParamAfterEncoding("lat", "" + target.latitude) + Utils.getURLParamAfterEncoding("long", "" + target.longitude) + Utils.getURLParamAfterEncoding("PageSize", "" + displayPerPage) + Utils.getURLParamAfterEncoding("PageNo", "" + currentPage) + (Utils.isNotEmptyString(applicationContext.getSearchText()) ? Utils.getURLParamAfterEncoding("searchkey", applicationContext.getSearchText()) : ""), false);
			} else {
				getList(getBaseListingURL() + Utils.getURLParamAfterEncoding("PageSize", "" + displayPerPage) + Utils.getURLParamAfterEncoding("PageNo", "" + currentPage) + (Utils.isNotEmptyString(applicationContext.getSearchText()) ? Utils.getURLParamAfterEncoding("searchkey", applicationContext.getSearchText()) : ""), false);
			}
			// Sent from this worker thread; the redraw runs on the looper of the thread that
			// created the handler.
			handler.sendEmptyMessage(0);
			return null;
		}

		@Override
		protected void onPostExecute(Void json) {
			// Runs after doInBackground, so the dialog stays up for the whole fetch.
			Utils.dismissProgressDialog(getActivity(), pDialog);
		}

	}

	/**
	 * Closes the marker dialog, stops with a message when the membership has expired, and sends
	 * non-Paid members to the upgrade page for Paid deals. Otherwise it opens the deal detail
	 * fragment in place of the current content.
	 */
	public View.OnClickListener clickListener(final Deal item, final Dialog d) {
		return new View.OnClickListener() {
			public void onClick(View viewIn) {
				try {
					d.cancel();
					String dType = item.getDealType();
					String mt = ApplicationContext.getInstance().getMemberType();
					if (Utils.isMembershipExpired(applicationContext)) {
						Utils.showMessage("Oops! Your Membership has expired. Please visit your Member Dashboard to renew.", getActivity());
						return;
					}
					// The constant is on the left so that a null member type counts as not Paid.
					if (!"Paid".equalsIgnoreCase(mt) && dType.equalsIgnoreCase("Paid")) {
						Utils.openUpgradeUrl(ProductMap.this);
						return;
					}
					ApplicationContext.getInstance().setCurrentActivity("ProductListing");
					pDialog = Utils.showProgressDialog(getActivity(), "", "Loading please wait..", true, false, pDialog);
					// The worker thread only posts the transaction to the UI thread, where the
					// progress dialog is dismissed after the commit.
					new Thread(new Runnable() {
						public void run() {
							try {
								final FragmentActivity activity = getActivity();
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
											Fragment p = new ProductDetailActivity();
											((ProductDetailActivity) p).setDeal(item);
											ft.replace(R.id.realtabcontent, p);
											ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
											// Adding to the back stack lets the back arrow return
											// to this map.
											ft.addToBackStack(null);
											ft.commit();
											Utils.dismissProgressDialog(activity, pDialog);
										}
									});
								}
							} catch (Exception e) {
							}
						}
					}).start();
				} catch (Exception e) {
				}
			}
		};
	}

	@Override
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}
}
