/*
 * Builds one row per Deal in a list that the caller owns and shares, so the caller's changes show
 * after notifyDataSetChanged. Each row shows the address, distance, offer count and thumbnail. Its
 * accessibility, merchant and signage icons forward clicks to the ListItemClickListener only when
 * the deal's flags turn them on.
 */
package com.application.viprewards.merchant;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.viprewards.ListItemClickListener;
import com.application.viprewards.R;
import com.application.viprewards.data.Deal;
import com.application.viprewards.util.Utils;
import com.applidium.shutterbug.FetchableImageView;

import java.util.List;

public class MerchantListCellAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;

	private List<Deal> data;
	/**
	 * Static, so it is shared by every adapter instance and replaced by each constructor call.
	 */
	private static LayoutInflater inflater = null;
	private final ListItemClickListener lsnr;

	public MerchantListCellAdapter(Activity activity, List<Deal> merchantList, ListItemClickListener merchantGridView) {
		// The application context is kept rather than the activity.
		this.context = activity.getApplicationContext();
		this.data = merchantList;
		this.lsnr = merchantGridView;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A new row is inflated on every call and convertView is never reused.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Deal deal = data.get(position);
		View grid;
		if (convertView == null) {
			grid = new View(this.context);
		}
		grid = inflater.inflate(R.layout.merchant_list_cell, null);
		TextView textView = (TextView) grid.findViewById(R.id.title);
		textView.setText(deal.getDistance());
		
		String address = Utils.getAddressFromDealDetail(deal);

		textView.setText(address);

		TextView distance = (TextView) grid.findViewById(R.id.distance);
		distance.setText(deal.getDistance() + " miles");
		TextView offers = (TextView) grid.findViewById(R.id.offers);
		// A count that cannot be parsed stays 0 and gets the singular label. For example "3" gives
		// "3 offers >>", while "1" or "n/a" gives "1 offer >>" or "n/a offer >>".
		Integer integer = 0;
		try {
			integer = Integer.valueOf(deal.getDealCount());
		} catch (Exception ex) {
		}
		if (integer > 1) {
			offers.setText(deal.getDealCount() + " offers >>");
		} else {
			offers.setText(deal.getDealCount() + " offer >>");
		}
		FetchableImageView thumb_image = (FetchableImageView) grid.findViewById(R.id.list_image);
		String imageUrl = deal.getImageUrl();
		if (Utils.isNotEmptyString(imageUrl)) {
			imageUrl = deal.getImageUrl().trim();
			int lastIndex = imageUrl.lastIndexOf("/");
			if (lastIndex > 0) {
				thumb_image.setImage(Utils.getEncodedUrlForShutter(imageUrl));
			}
		}
		ImageView access = (ImageView) grid.findViewById(R.id.access);
		ImageView mchant = (ImageView) grid.findViewById(R.id.mchant);
		// An accessibility value of "true" (any case) switches on both the accessibility and
		// merchant icons. Otherwise both get no-op listeners and keep their images from the
		// layout.
		if ("true".equalsIgnoreCase(deal.getAccessibility())) {
			access.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lsnr.accessClicked((Deal) getItem(position));
				}
			});
			mchant.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lsnr.merchantClicked((Deal) getItem(position));
				}
			});
			access.setImageResource(R.drawable.accessibility_active);
			mchant.setImageResource(R.drawable.merchant_active);
		} else {
			access.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
			mchant.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
		}
		ImageView sign = (ImageView) grid.findViewById(R.id.sign);
		// The signage icon is active for "true" or "1", compared case-insensitively.
		if (!"true".equalsIgnoreCase(deal.getSignage()) && !"1".equalsIgnoreCase(deal.getSignage())) {
			sign.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
		} else {
			sign.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lsnr.signClicked((Deal) getItem(position));
				}
			});
			sign.setImageResource(R.drawable.signage_active);
		}
		return grid;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return (Utils.isNotEmptyList(data)) ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (Utils.isNotEmptyList(data) && data.size() >= position) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

}
