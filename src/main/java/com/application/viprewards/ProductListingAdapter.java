/*
 * Supplies list rows for the deals list from a list it shares with the caller, so new items appear
 * after notifyDataSetChanged. Each row is inflated or reused from list_row, then filled with
 * title, summary, distance, a points label and a thumbnail. The accessibility flag hides points,
 * and otherwise the label depends on member and deal type.
 */
package com.application.viprewards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.application.viprewards.data.Deal;
import com.application.viprewards.util.Utils;
import com.applidium.shutterbug.FetchableImageView;

import java.util.List;

public class ProductListingAdapter extends BaseAdapter {

	private Activity activity;
	private List<Deal> data;
	/**
	 * Static, so every new adapter replaces the inflater for all instances.
	 */
	private static LayoutInflater inflater = null;
	private final ListItemClickListener lsnr;
	private final boolean accessibility;

	public ProductListingAdapter(Activity a, List<Deal> d,
			ListItemClickListener l, boolean accessibility) {
		activity = a;
		this.data = d;
		this.lsnr = l;
		this.accessibility = accessibility;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable across list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Reuses a recycled row when the list offers one, and inflates a new one only otherwise.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_row, parent, false);
		}

		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView summary = (TextView) vi.findViewById(R.id.summary);
		TextView distance = (TextView) vi.findViewById(R.id.distance);
		TextView points = (TextView) vi.findViewById(R.id.points);
		FetchableImageView thumb_image = (FetchableImageView) vi
				.findViewById(R.id.list_image);

		Deal productListingResponse = data.get(position);
		title.setText(productListingResponse.getTitle());

		// The distance is rounded by Utils, so 1.234 would read as "1.23 mi away".
		distance.setText(Utils.roundTwoDecimal(productListingResponse
				.getDistance())
				+ " mi away");

		summary.setText(productListingResponse.getSummary());
		String memberType = ApplicationContext.getInstance().getMemberType();
		String dType = productListingResponse.getDealType();
		if (!accessibility) {
			// Paid members see points. Other members see "Upgrade Required" on Paid deals and
			// points on the rest.
			if ("Paid".equalsIgnoreCase(memberType)) {
				points.setText(productListingResponse.getPoints() + " Pts");
			} else {
				if (dType.equalsIgnoreCase("Paid")) {
					points.setText("Upgrade Required");
				} else {
					points.setText(productListingResponse.getPoints() + " Pts");
				}
			}
		} else {
			points.setVisibility(View.INVISIBLE);
		}

		String imageUrl = productListingResponse.getImageUrl();
		// An empty or null URL clears the thumbnail so a recycled row does not keep an old image.
		if (Utils.isNotEmptyString(imageUrl)) {
			imageUrl = productListingResponse.getImageUrl().trim();
			int lastIndex = imageUrl.lastIndexOf("/");

			// The image is requested only when the trimmed URL has a '/' after its first
			// character. Otherwise the row shows none.
			if (lastIndex > 0) {
				thumb_image.setImage(Utils.getEncodedUrlForShutter(imageUrl));
			} else {
				thumb_image.setImageDrawable(null);
			}
		} else {
			thumb_image.setImageDrawable(null);
		}
		return vi;
	}

}
