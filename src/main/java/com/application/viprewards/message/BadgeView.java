package com.application.viprewards.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * A count shown in a red bubble at the top right of one tab. The tab is put in a frame that holds
 * it and its badge; a new badge for the same tab takes the place of the one before, so badges
 * never pile up. It is hidden until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, TabWidget target, int tabIndex) {
		super(context);
		View tab = target.getChildTabViewAt(tabIndex);
		FrameLayout frame;
		if (tab.getTag() == BadgeView.class) {
			frame = (FrameLayout) tab;
			for (int i = frame.getChildCount() - 1; i >= 0; i--) {
				if (frame.getChildAt(i) instanceof BadgeView) {
					frame.removeViewAt(i);
				}
			}
		} else {
			frame = new FrameLayout(context);
			frame.setTag(BadgeView.class);
			// The frame takes the tab's place, size and background, which the tab bar colours.
			ViewGroup.LayoutParams params = tab.getLayoutParams();
			target.removeViewAt(tabIndex);
			frame.setBackground(tab.getBackground());
			tab.setBackground(null);
			frame.addView(tab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			target.addView(frame, tabIndex, params);
		}
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bubble = new GradientDrawable();
		bubble.setCornerRadius(8 * density);
		bubble.setColor(Color.RED);
		setBackground(bubble);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		lp.setMargins(0, (int) (3 * density), (int) (3 * density), 0);
		frame.addView(this, lp);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
