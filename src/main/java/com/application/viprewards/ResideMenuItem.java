/*
 * Builds a clickable horizontal row entirely in code, with no layout file: a fixed-size icon
 * followed by a dark grey title. ResideMenu.addMenuItem stacks these rows in the vertical list of
 * one side.
 */
package com.application.viprewards;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of the side menu: an icon and its title in a row.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Each size is in dp times density, giving pixels: with a density of 2, the 10 here
        // becomes 20 pixels above and below.
        setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        setClickable(true);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        int size = (int) (30 * density);
        addView(iconView, new LayoutParams(size, size));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(18);
        titleView.setPadding((int) (12 * density), 0, 0, 0);
        addView(titleView);
    }
}
