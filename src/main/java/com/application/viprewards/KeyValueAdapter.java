/*
 * Fills a LinearLayout with one profile_row per KeyValue, showing the key as the name and the
 * value as its text, in list order. getCount, getItem and getItemId only read the list.
 */
package com.application.viprewards;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.viprewards.data.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class KeyValueAdapter {

	private Activity activity;
	private List<KeyValue> data;
	/**
	 * Static, so every construction replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;

	public KeyValueAdapter(FragmentActivity fragmentActivity,
			ArrayList<KeyValue> detailsList) {
		activity = fragmentActivity;
		data = detailsList;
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
		return position;
	}

	private View getView(KeyValue keyValue,LinearLayout credentials) {

		// Inflated without attaching, because inflate adds each row itself with addView.
		View vi = inflater.inflate(R.layout.profile_row, credentials, false);

		TextView title = (TextView) vi.findViewById(R.id.name);
		TextView summary = (TextView) vi.findViewById(R.id.value_text);
		title.setText(keyValue.getKey());
		summary.setText(keyValue.getValue());
		return vi;
	}
	
	/**
	 * Appends rows after any children already in the layout; calling it twice duplicates every
	 * row.
	 */
	public void inflate(LinearLayout credentials) {
		for(KeyValue element : data)
		{
			 credentials.addView(getView(element,credentials));
		}
		
	}

}
