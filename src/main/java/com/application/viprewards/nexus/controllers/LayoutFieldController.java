/*
 * Form element showing a terms-and-conditions text inflated from a layout. Tapping the text opens
 * WebViewActivity with a Google Docs viewer address wrapping a PDF link, so the document displays
 * inside a web view.
 */
package com.application.viprewards.nexus.controllers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.application.viprewards.R;
import com.application.viprewards.WebViewActivity;
import com.application.viprewards.nexus.FormElementController;

public class LayoutFieldController extends FormElementController {

	public LayoutFieldController(Context ctx, String name) {
		super(ctx, name);
	}
	@Override
	protected View createView() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View view = li.inflate(R.layout.tandc,
				null);
		TextView textView = (TextView) view.findViewById(R.id.taptc);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(getContext(), WebViewActivity.class);
				String myPdfUrl = "https://files.example/files/VIP_Rewards_Terms_of_Service_081115-2.pdf";
				// The PDF address is appended as the viewer's url query parameter.
				String url = "http://docs.google.com/gview?embedded=true&url=" + myPdfUrl;
				// The address travels to WebViewActivity under the extra key "url".
				in.putExtra("url", url);
				getContext().startActivity(in);
			}
		});
		return view;
	}

	/**
	 * Left empty because this element reads nothing from the model.
	 */
	@Override
	public void refresh() {

	}

}
