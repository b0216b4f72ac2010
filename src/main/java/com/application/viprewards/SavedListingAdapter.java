/*
 * Binds each saved Deal, from the list shared with SavedList, to a savedlist_row view: title,
 * summary, amount saved, points, redemption date and a thumbnail fetched by URL. Rows are reused
 * through convertView, and item ids are simply positions.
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
import com.application.viprewards.util.PropertyReader;
import com.application.viprewards.util.Utils;
import com.applidium.shutterbug.FetchableImageView;

import java.util.List;

public class SavedListingAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Not copied: it is the list SavedList appends to, so the count and rows follow its changes.
	 */
	private List<Deal> data;
	/**
	 * Static, and reassigned from the given activity by every constructor call.
	 */
	private static LayoutInflater inflater = null;
	private String m_Text = "";
	ApplicationContext applicationContext;
	String baseUrl;
	PropertyReader reader;
	View vi = null;
	SavedList ctx;

	public SavedListingAdapter(Activity a, List<Deal> d, SavedList ctx) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		applicationContext = ApplicationContext.getInstance();
		reader = PropertyReader.getInstance();
		this.ctx = ctx;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so an id does not stay with a deal if the list order
		// changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A reused row is refilled in full below, so nothing from its previous deal is left.
		vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.savedlist_row, parent, false);

		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView summary = (TextView) vi.findViewById(R.id.summary);

		FetchableImageView thumb_image = (FetchableImageView) vi
				.findViewById(R.id.list_image);
		Deal dealMap = data.get(position);
		title.setText(dealMap.getTitle());
		summary.setText(dealMap.getSummary());
		TextView saved = (TextView) vi.findViewById(R.id.savedAmt);
		
		// Formatted to two decimals, so 3.5 shows as "$3.50 saved". Zero or negative amounts leave
		// the label empty.
		if (Utils.getDoubleFor(dealMap.getSavedAmt()) > 0)
			saved.setText("$" + String.format("%.2f", Utils.getDoubleFor(dealMap.getSavedAmt())) + " saved");
		else
			saved.setText("");
		
		TextView saved1 = (TextView) vi.findViewById(R.id.savedPoint);
		// Shown as the points value followed by " Pts" for every member type.
		String points=dealMap.getPoints() + " Pts";
		if ("Paid".equalsIgnoreCase(applicationContext.getMemberType()))
			points=dealMap.getPoints()+" Pts";
		saved1.setText(points);
		
		TextView saved2 = (TextView) vi.findViewById(R.id.rdmOn);
		// The redemption date is shown as the Deal gives it, with no formatting.
		saved2.setText("Redeemed On - "+dealMap.getRedeemDate());
		
		String imageUrl = dealMap.getImageUrl();
		// The image loads only for a non-empty URL, and is cleared otherwise. The URL is trimmed
		// before it is encoded.
		if(Utils.isNotEmptyString(imageUrl)){
			imageUrl = dealMap.getImageUrl().trim();
			imageUrl.lastIndexOf("/");
			// The trimmed URL is encoded for the Shutterbug image loader before it is fetched.
			thumb_image.setImage(Utils.getEncodedUrlForShutter(imageUrl));
		} else {
			thumb_image.setImageDrawable(null);
		}
		
		return vi;
	}
}
