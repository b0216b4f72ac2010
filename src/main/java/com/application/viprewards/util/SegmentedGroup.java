/*
 * Styles the RadioButton children once inflation has added them and forces a horizontal row; each
 * button gets a background and a text colour that switch on its checked state, built in code
 * rather than from resources.
 */
package com.application.viprewards.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as a row of joined segments: the checked button filled with the tint colour
 * and white text, the others white with tint-coloured text and border, the outer corners rounded.
 */
public class SegmentedGroup extends RadioGroup {

	private static final int TINT = Color.parseColor("#00157F");

	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(HORIZONTAL);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				// A lone child is both first and last, so all four of its corners round.
				style((RadioButton) child, i == 0, i == count - 1);
			}
		}
	}

	private void style(RadioButton button, boolean first, boolean last) {
		float density = getResources().getDisplayMetrics().density;
		float r = 5 * density;
		// Corner radii go in x,y pairs clockwise from top-left, so first rounds the left corners
		// and last the right ones; at density 2 each radius is 10 px.
		float[] radii = { first ? r : 0, first ? r : 0, last ? r : 0, last ? r : 0,
				last ? r : 0, last ? r : 0, first ? r : 0, first ? r : 0 };
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked }, segment(radii, TINT, density));
		// The empty state set matches any state, so it must come after the checked entry, because
		// the first matching entry wins.
		background.addState(new int[] {}, segment(radii, Color.WHITE, density));
		button.setBackground(background);
		button.setButtonDrawable(null);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
				new int[] { Color.WHITE, TINT }));
	}

	private static GradientDrawable segment(float[] radii, int fill, float density) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(radii);
		drawable.setColor(fill);
		// A border of one dp in whole pixels, never under one: density 2.625 gives 2 and density
		// 0.75 gives 1.
		drawable.setStroke((int) Math.max(1, density), TINT);
		return drawable;
	}
}
