/*
 * Adds a close icon as the right compound drawable and keeps it in step with focus and text
 * through a text watcher and the focus callback. A touch in the icon's strip is taken over to
 * empty the box instead of reaching the normal text handling.
 */
package com.application.viprewards.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A search box with a clear "x" at its right end. The "x" shows while the box has focus and text;
 * a tap on it empties the box.
 */
public class ClearableEditText extends EditText {

	private Drawable clearIcon;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Scaled from the text size: for example, 16 px text gives a 24 px square. The bounds must
		// be set by hand because setCompoundDrawables draws with the bounds as given.
		int size = (int) (getTextSize() * 1.5f);
		clearIcon.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		// Runs once at construction so the icon starts hidden, since a new view has no focus.
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		boolean show = isFocused() && getText().length() > 0;
		// The left, top and bottom drawables are passed back unchanged, so icons set from XML on
		// those sides survive.
		setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch hits the icon only while it is shown and lies right of width minus right padding
		// minus icon width: for example, width 400, padding 10 and icon 24 means x above 366.
		if (getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
			// Every event in that strip is consumed, not just the release, so the field does not
			// move its cursor for it.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
