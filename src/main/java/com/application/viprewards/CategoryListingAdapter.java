package com.application.viprewards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The deal categories of HomeActivity: one row per map, with the "Category" name and its "Total"
 * deal count. It keeps the caller's list, which the caller refills before notifyDataSetChanged.
 */
public class CategoryListingAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public CategoryListingAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.profile_row, parent, false);
		}
		HashMap<String, String> category = data.get(position);
		((TextView) vi.findViewById(R.id.name)).setText(category.get(HomeActivity.KEY_NAME));
		((TextView) vi.findViewById(R.id.value_text)).setText(category.get(HomeActivity.KEY_COUNT));
		return vi;
	}
}
