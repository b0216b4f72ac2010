/*
 * Feeds a list view from a list of strings, inflating the platform's one-line row layout and
 * filling its text1 view by position; count and items read the list live on each call.
 */
package com.application.viprewards.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per string (countries, states, cities, choices). It keeps the caller's list, so
 * items appended to it show after notifyDataSetChanged.
 */
public class CustomListingAdapter extends BaseAdapter {

	private List<String> data;
	private LayoutInflater inflater;

	public CustomListingAdapter(Activity activity, List<String> data) {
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
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row keeps its view and only gets new text.
		if (vi == null) {
			vi = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) vi.findViewById(android.R.id.text1)).setText(data.get(position));
		return vi;
	}
}
