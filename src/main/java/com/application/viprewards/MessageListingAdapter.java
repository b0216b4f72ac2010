/*
 * Binds Message objects to rows of message_list_view, each row showing subject, detail and an
 * icon. Read messages get grey, regular subjects and the open icon, while unread ones are bold
 * with the closed icon.
 */
package com.application.viprewards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.viprewards.data.Message;
import com.application.viprewards.util.Utils;

import java.util.List;

public class MessageListingAdapter extends BaseAdapter {

	private Activity activity;
	private List<Message> data;
	/**
	 * Static, so each new adapter overwrites the inflater that all instances use.
	 */
	private static LayoutInflater inflater = null;

	public MessageListingAdapter(Activity a,
			List<Message> productList) {
		activity = a;
		// Keeps the caller's list rather than a copy, so items the caller appends show up after
		// notifyDataSetChanged.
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
		// The row id is simply its position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as is. Every field is set again below, so no state from the
		// row's previous message remains.
		if (convertView == null)
			vi = inflater.inflate(R.layout.message_list_view, null);

		TextView subject = (TextView) vi.findViewById(R.id.subject);

		ImageView img = (ImageView) vi.findViewById(R.id.list_image); // thumb

		TextView detail = (TextView) vi.findViewById(R.id.detail);

		Message song = data.get(position);

		detail.setText(song.getDetail());

		// A read status above zero means read and shows grey text with the open icon. Otherwise
		// the subject is bold in the row's normal colour with the closed icon.
		if (Utils.getIntegerFor(song.getReadStatus()) > 0) {
			subject.setTextColor(Color.GRAY);
			subject.setTypeface(Typeface.DEFAULT);
			img.setImageResource(R.drawable.msgopen);

		} else {
			subject.setTypeface(Typeface.DEFAULT_BOLD);
			subject.setTextColor(activity.getResources().getColor(R.color.text_primary));
			img.setImageResource(R.drawable.msg);

		}

		subject.setText(song.getSubject());

		return vi;
	}
}
