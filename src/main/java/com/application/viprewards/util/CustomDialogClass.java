/*
 * Builds its layout in code in onCreate: a scrolling message text above a single button, under a
 * fixed title.
 */
package com.application.viprewards.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog that shows a message with a close button. Closing cancels the dialog, so the owner's
 * cancel listener runs.
 */
public class CustomDialogClass extends Dialog {

	/**
	 * Kept only as the context for the views built in onCreate.
	 */
	private final Activity activity;
	private final String message;

	public CustomDialogClass(Activity activity, String message) {
		super(activity);
		this.activity = activity;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Error");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		TextView text = new TextView(activity);
		text.setText(message);
		scroll.addView(text);
		// Weight 1 lets the scroll area take the leftover height, so a long message scrolls while
		// the button stays visible below it.
		layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
