/*
 * Binds maps with brandname, summary and brand_image keys to list_row rows. Long brand names and
 * summaries are cut short with an ellipsis, and the brand image is loaded through the shared
 * ImageLoader.
 */
package com.application.viprewards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreLocationAdapter extends BaseAdapter {

	private Activity activity;
	private List<HashMap<String, String>> data;
	/**
	 * Static, so each new adapter overwrites the inflater that all instances use.
	 */
	private static LayoutInflater inflater = null;

	public MoreLocationAdapter(Activity a,
			List<HashMap<String, String>> productList) {
		activity = a;
		data = productList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_row, parent,false);
		
		
		// Alpha 165 out of 255 leaves the row background partly transparent, and it is reapplied
		// on every bind, including recycled rows.
		vi.getBackground().setAlpha(165);

		TextView title = (TextView) vi.findViewById(R.id.summary);
		TextView summary = (TextView) vi.findViewById(R.id.title);

		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb

		Map<String, String> dealMap = new HashMap<String, String>();

		dealMap = data.get(position);
		// brandname must be present or length() throws. A 25-character name shows its first 18
		// characters plus "...".
		if (dealMap.get("brandname").length() > 18) {
			String str = dealMap.get("brandname").substring(0, 18);
			title.setText(str + "...");
		} else
			title.setText(dealMap.get("brandname"));

		// summary must be present. Text over 55 characters is cut to 55 plus "...", and both
		// branches end with a newline.
		if (dealMap.get("summary").length() > 55) {
			String str = dealMap.get("summary").substring(0, 55);
			summary.setText(str + "...\n");
		} else
			summary.setText(dealMap.get("summary") + "\n");

		// The image is requested only for a non-empty URL and is loaded into the view by the
		// shared ImageLoader instance. Without one the row shows no image.
		if (dealMap.get("brand_image") != null
				&& dealMap.get("brand_image").length() > 0)

			ImageLoader.getInstance().displayImage(dealMap.get("brand_image"), thumb_image);
		else
			thumb_image.setImageDrawable(null);

		return vi;
	}
}
