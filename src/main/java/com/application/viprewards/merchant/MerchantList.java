/*
 * Shows the merchants in the inherited merchantList either as a list or as pins on a Google map,
 * and the map button flips between the two. Tapping a row stores the merchant's name and address
 * in applicationContext and opens ProductListingActivity. Each switch to the map rebuilds the
 * markers from merchantList. allMarkersMap ties each marker to a MyItem whose category id holds
 * the deal's index in merchantList, so onMarkerClick can find the deal again and show a dialog.
 * merchantClicked fetches a beacon message for a deal and opens BeaconMain with it.
 */
package com.application.viprewards.merchant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.MyItem;
import com.application.viprewards.ProductDetailActivity;
import com.application.viprewards.ProductListingActivity;
import com.application.viprewards.R;
import com.application.viprewards.VipRewardsApplication;
import com.application.viprewards.beacon.BeaconMain;
import com.application.viprewards.beacon.BeaconMessageModel;
import com.application.viprewards.data.Deal;
import com.application.viprewards.util.ClearableEditText;
import com.application.viprewards.util.DebouncedOnClickListener;
import com.application.viprewards.util.ExceptionHandler;
import com.application.viprewards.util.SegmentedGroup;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.XMLParser;
import com.applidium.shutterbug.FetchableImageView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements OnMarkerClickListener so that setClusterListeners can register the fragment itself as
 * the map's marker click handler.
 */
public class MerchantList extends MerchantBase implements GoogleMap.OnMarkerClickListener {

	private MerchantListCellAdapter adapter;
	/**
	 * True while the map page of the flipper is showing. It is reset to false on every
	 * onCreateView and toggled by the map button.
	 */
	private boolean showMap;
	private Button mapButton;
	private ViewFlipper flipper;
	private GoogleMap myMapView;
	/**
	 * Rebuilt by pinLocation on every marker refresh and cleared in onDestroyView, so it only
	 * holds markers of the current map.
	 */
	private Map<Marker, MyItem> allMarkersMap = new HashMap<Marker, MyItem>();
	/**
	 * The map button sends a message here instead of calling setMarkers directly, so the markers
	 * are built later from this handler's message queue.
	 */
	private Handler maphandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setMarkers();
		}
	};

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class's onCreate runs here on every view creation, with the same saved state.
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught exception handler for every thread in the process, not
		// only this fragment's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		showMap = false;
		View view = inflater.inflate(R.layout.merchant_list_view, container, false);
		// permitAll lets blocking calls run on the main thread. This covers the synchronous XML
		// fetch in merchantClicked, which runs from a row icon's click listener.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		final ListView gridView = (ListView) view.findViewById(R.id.listview);
		// The adapter keeps this same list instance, so filling merchantList and then calling
		// notifyAdapterChange refreshes the rows.
		merchantList = new ArrayList<Deal>();
		adapter = new MerchantListCellAdapter(getActivity(), merchantList, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				Deal item = (Deal) gridView.getAdapter().getItem(position);
				// Resets the deal filter to "All" and clears any search text, so the product
				// listing starts unfiltered for the chosen merchant.
				applicationContext.setGeneralDeal("All");
				applicationContext.setSearchText(null);
				applicationContext.setMerchantAddress(item.getAddress());
				applicationContext.setMerchantName(item.getTitle());
				final FragmentActivity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Fragment p = new ProductListingActivity();
							((ProductListingActivity) p).setFromBeaconResponse(false);
							((ProductListingActivity) p).setChoice(getChoice());
							ft.replace(R.id.realtabcontent, p);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							// Added to the back stack so that the back arrow listener below can
							// pop back to this list.
							ft.addToBackStack(null);
							ft.commit();
						}
					});
				}
			}
		});

		localButton = (RadioButton) view.findViewById(R.id.local);
		// Local is the starting filter, and its value is written to applicationContext before any
		// listener can fire.
		localButton.setChecked(true);
		general = "Local";
		applicationContext.setGeneral(general);
		onlineButton = (RadioButton) view.findViewById(R.id.online);
		allButton = (RadioButton) view.findViewById(R.id.platinum);
		filters = (SegmentedGroup) view.findViewById(R.id.filter);
		// The fragment itself, through MerchantBase, reacts to changes of the
		// Local/Online/Platinum selection.
		filters.setOnCheckedChangeListener(this);
		searchBox = (ClearableEditText) view.findViewById(R.id.searchComponent);
		searchBox.setHint("Search " + applicationContext.getCategoryName());
		distance = (TextView) view.findViewById(R.id.distance);
		// For example, city "Austin" and progress 10 give "    Austin, 10 mi radius".
		distance.setText("    " + applicationContext.getCurrentCityName() + ", " + applicationContext.getProgress()
				+ " mi radius");
		TextView mer = (TextView) view.findViewById(R.id.merchantname);
		mer.setText(getMerchantName());
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed, and other editor actions return false so
				// default handling still applies. An empty query shows a toast but still counts as
				// handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (Utils.isNotEmptyString(searchBox.getText().toString())) {
						callForSearch();
					} else {
						Toast.makeText(getActivity(), "You need to enter a text to search.", Toast.LENGTH_SHORT).show();
					}
					handled = true;
				}
				return handled;
			}
		});
		mapButton = (Button) view.findViewById(R.id.mapbutton);
		flipper = (ViewFlipper) view.findViewById(R.id.flipper);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is labelled with the view it leads back to. Markers are refreshed
				// only when moving from the list to the map.
				if (!showMap) {
					mapButton.setText("List");
					maphandler.sendEmptyMessage(0);
				} else {
					mapButton.setText("Map");
				}
				showMap = showMap ? false : true;
				flipper.showNext();
			}
		});

		// A new map fragment is placed in mapv through the child manager each time the view is
		// built. The map arrives asynchronously, so myMapView stays null until onMapReady runs,
		// which is why setMarkers and pinLocation check for null.
		SupportMapFragment mapFragment = new SupportMapFragment();
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.mapv, mapFragment);
		ft.commit();
		if (mapFragment != null) {
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					myMapView = map;
					setUpMapIfNeeded(myMapView);
				}
			});
		}

		// The back image is shared through VipRewardsApplication. Its previous state is cleared,
		// then a listener is set that ignores repeat taps within 5000 ms and pops one back stack
		// entry when there is one.
		Utils.clear(VipRewardsApplication.getBackIV());
		VipRewardsApplication.getBackIV().setOnClickListener(new DebouncedOnClickListener(5000) {
			@Override
			public void onDebouncedClick(View arg0) {
				// runOnUiThread only calls this Thread's run method as a Runnable on the UI
				// thread; no separate thread is started.
				getActivity().runOnUiThread(new Thread(new Runnable() {
					@Override
					public void run() {
						if (getFragmentManager().getBackStackEntryCount() > 0) {
							getFragmentManager().popBackStackImmediate();
						}
					}
				}));
			}
		});
		VipRewardsApplication.getBackIV().setBackgroundResource(R.drawable.backarrow);
		return view;
	}

	/**
	 * Each call returns a new handler, and any message it receives dismisses the shared progress
	 * dialog pd.
	 */
	@Override
	protected Handler getHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				Utils.dismissProgressDialog(getActivity(), pd);
			}
		};
	}

	/**
	 * Turns on the my-location layer when the Maps app is found. Otherwise it shows a dialog that
	 * cannot be dismissed by tapping outside and offers to install the app.
	 */
	private void setUpMapIfNeeded(GoogleMap mMap) {
		if (isGoogleMapsInstalled()) {
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Install Google Maps, Or go back by clicking back button");
			builder.setCancelable(false);
			builder.setPositiveButton("Install", getGoogleMapsListener());
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent. If there is no
	 * activity, the lookup is skipped and the method returns true.
	 */
	public boolean isGoogleMapsInstalled() {
		boolean isInstalled = false;
		try {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.getApplicationContext().getPackageManager()
						.getApplicationInfo("com.google.android.apps.maps", 0);
			}
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Opens the Maps app's store page, then finishes the hosting activity.
	 */
	public DialogInterface.OnClickListener getGoogleMapsListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.google.android.apps.maps"));
				startActivity(intent);
				getActivity().finish();
			}
		};
	}
	
	@Override
	protected String getMerchantName() {
		return applicationContext.getBrandName();
	}

	@Override
	protected void notifyAdapterChange() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The camera centres on the stored location, or on the first merchant when location is off and
	 * the list is not empty. The radius value from getProgress is used directly as the zoom level.
	 * pinLocation then adds the markers and, when any deal has coordinates, animates to fit them.
	 */
	private void setMarkers() {
		if (myMapView != null) {
			ApplicationContext instance = ApplicationContext.getInstance();
			LatLng center = new LatLng(Double.valueOf(instance.getLatitude()), Double.valueOf(instance.getLongtitude()));
			if (!instance.isLocation() && Utils.isNotEmptyList(merchantList)) {
				center = new LatLng(Double.valueOf(merchantList.get(0).getLatitude()), Double.valueOf(merchantList.get(0).getLongitude()));
			}
			myMapView.moveCamera(CameraUpdateFactory.newLatLngZoom(center, instance.getProgress()));
			myMapView.animateCamera(CameraUpdateFactory.zoomTo(instance.getProgress()), 2000, null);

			pinLocation();
			setClusterListeners();
		}
	}

	public void setClusterListeners() {
		if (myMapView != null) {
			myMapView.setOnMarkerClickListener(this);
		}
	}

	public void pinLocation() {
		if (myMapView != null) {
			// Both the map and the lookup map are cleared first, so that markers from an earlier
			// refresh neither stay visible nor resolve to stale deals.
			allMarkersMap.clear();
			myMapView.clear();
			boolean hasPoints = false;
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < merchantList.size(); i++) {
				Deal deal = merchantList.get(i);
				// Deals missing either coordinate get no marker, but the loop index i still
				// becomes the category id. For example, if deal 2 is skipped, deal 3's marker
				// still carries "3", which matches its position in merchantList.
				if (!Utils.isEmptyString(deal.getLatitude()) && !Utils.isEmptyString(deal.getLongitude())) {
					MyItem m = new MyItem(Double.parseDouble(deal.getLatitude()), Double.parseDouble(deal.getLongitude()));
					m.setBrand_name(deal.getTitle());
					m.setBrand_image(deal.getImageUrl());
					m.setSummary(deal.getSummary());
					m.setCategory_id(String.valueOf(i));
					Marker myMarker = myMapView.addMarker(new MarkerOptions()
							.position(new LatLng(Double.parseDouble(deal.getLatitude()), Double.parseDouble(deal.getLongitude())))
							.title(m.getBrand_name()).snippet(m.getSummary()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

					allMarkersMap.put(myMarker, m);
					hasPoints = true;
					builder.include(myMarker.getPosition());
				}
			}

			// Pan to see all markers in view.
			if (hasPoints) {
				LatLngBounds bounds = builder.build();
				// With zero padding, the outermost markers sit right at the edge of the map view.
				int padding = 0;
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
				myMapView.animateCamera(cu);
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		MyItem item = allMarkersMap.get(marker);
		if (item != null) {
			String id = item.getCategory_id();
			final Deal data = merchantList.get(Integer.parseInt(id.trim()));
			final Dialog d = new Dialog(getActivity());
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			d.setContentView(R.layout.marker_row);
			RelativeLayout l = (RelativeLayout) d.findViewById(R.id.host);
			l.setClickable(true);
			// Tapping the row body or the points icon opens the deal detail, while tapping the
			// photo asks whether to open the Maps app.
			l.setOnClickListener(clickListener(data, d));
			FetchableImageView ivPhoto = (FetchableImageView) d.findViewById(R.id.list_image);
			ivPhoto.setOnClickListener(clickMapIconListener(data, d));
			ImageView tvType = (ImageView) d.findViewById(R.id.points);
			tvType.setOnClickListener(clickListener(data, d));
			TextView summary1 = (TextView) d.findViewById(R.id.title);
			
			String address = Utils.getAddressFromDealDetail(data);
			summary1.setText(address);
			d.show();
		}
		return false;
	}

	/**
	 * Asks for confirmation, then sends a geo URI for the deal to the Maps package. If no activity
	 * can resolve the intent, a message is shown instead.
	 */
	private View.OnClickListener clickMapIconListener(final Deal data, Dialog d) {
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
									// For example, latitude "40.7" and longitude "-74.0" give
									// "geo:40.7,-74.0".
									String uri = String.format(Locale.ENGLISH, "geo:" + data.getLatitude() + "," + data.getLongitude());
									Uri gmmIntentUri = Uri.parse(uri);
									Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
									mapIntent.setPackage("com.google.android.apps.maps");
									if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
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

	/**
	 * Closes the marker dialog first. An expired membership shows a message, and a member who is
	 * not "Paid" is sent to the upgrade page for a "Paid" deal. In every other case a progress
	 * dialog is shown and ProductDetailActivity opens for the deal.
	 */
	public View.OnClickListener clickListener(final Deal item, final Dialog d) {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View viewIn) {
				try {
					d.cancel();
					String dType = item.getDealType();
					String memberType = ApplicationContext.getInstance().getMemberType();
					if (Utils.isMembershipExpired(applicationContext)) {
						Utils.showMessage("Oops! Your Membership has expired. Please visit your Member Dashboard to renew.", getActivity());
					} else {
						// Putting the constant first keeps a null memberType from throwing, and
						// that member is then treated as not paid.
						if (!("Paid".equalsIgnoreCase(memberType)) && dType.equalsIgnoreCase("Paid")) {
							Utils.openUpgradeUrl(MerchantList.this);

						} else {
							ApplicationContext.getInstance().setCurrentActivity("ProductListing");
							pd = Utils.showProgressDialog(getActivity(), "","Loading please wait..", true, false, pd);
							// The worker thread does no work of its own: it posts the fragment
							// swap to the UI thread, where the progress dialog is also dismissed.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										final FragmentActivity activity = getActivity();
										if (activity != null) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
													Fragment p = new ProductDetailActivity();
													((ProductDetailActivity) p).setDeal(item);
													ft.replace(R.id.realtabcontent, p);
													ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
													ft.addToBackStack(null);
													ft.commit();
													Utils.dismissProgressDialog(getActivity(), pd);
												}
											});
										}
									} catch (Exception e) {
									}
								}
							}).start();
						}
					}
				} catch (Exception ex) {
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers the hosting activity as the foreground one on every resume.
		ApplicationContext.getInstance().setForegroundActivity(getActivity());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The markers belong to the map of the destroyed view, so the lookup map is emptied with
		// it.
		allMarkersMap.clear();
	}

	@Override
    public void merchantClicked(Deal item) {
        if (Utils.isNotEmptyOrNullString(item.getId())) {
            String url = Utils.getUrlFor("beacon_message.asp");
            url += Utils.getURLParamAfterEncoding("Deal_ID", item.getId());
            url += Utils.getURLParamAfterEncoding("General", "Home");
            url += Utils.getURLParamAfterEncoding("mac_address", Utils.getDeviceId(getContext()));
            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(url);
            if (Utils.isNotEmptyString(xml)) {
                Document doc = parser.getDomElement(xml);
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("record");
                    if (nl.getLength() > 0) {
                        BeaconMessageModel messageRespone = null;
                        // Only the first record is used
                        Element e = (Element) nl.item(0);
                        messageRespone = Utils.parseBeaconMessage(parser, e);
                        // A final copy is needed because the Runnable below captures it.
                        final BeaconMessageModel finalMessageRespone = messageRespone;
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    BeaconMain p = new BeaconMain();
                                    p.setFromMain(true);
                                    p.setBeaconMessageModel(finalMessageRespone);
                                    // BeaconMain also gets the beacon detail currently held in
                                    // applicationContext.
                                    p.setBeaconDetail(applicationContext.getBeaconDetail());
                                    ft.replace(R.id.realtabcontent, p);
                                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    ft.addToBackStack(null);
                                    ft.commit();
                                }
                            });
                        }
                    } else {
                        Utils.showMessage("Unable to get details from server", getActivity());
                    }
                }
            } else {
                Utils.showMessage("Unable to get details from server", getActivity());
            }
        }
        Utils.dismissProgressDialog(getActivity(), pd);
	}
}
