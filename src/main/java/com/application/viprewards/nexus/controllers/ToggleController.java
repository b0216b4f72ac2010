/*
 * Labeled form field whose control is a ToggleButton styled by a selector drawable. On and off
 * texts are cleared. Whenever the field is built or refreshed, the button's text is set from the
 * model value stored under the field's name.
 */
package com.application.viprewards.nexus.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.application.viprewards.R;

public class ToggleController extends LabeledFieldController {
    
    public ToggleController(Context ctx, String name, String labelText, boolean required) {
        super(ctx, name, labelText, required);
    }    

    public ToggleController(Context ctx, String name, String labelText) {
        this(ctx, name, labelText, false);
    }

    /**
     * Fixed id lets getToggleButton find the button again inside this field's view.
     */
    private static final int TOGGLE_ID = 2001;
    
    @Override
    protected View createFieldView() {
        ToggleButton toggle = new ToggleButton(this.getContext());
        toggle.setId(TOGGLE_ID);
        Drawable drawable = this.getContext().getResources().getDrawable(R.drawable.toggle_selector);
        toggle.setBackgroundDrawable(drawable);
        toggle.setChecked(false);
        toggle.setText("");
        toggle.setTextOff("");
        toggle.setTextOn("");
        
        float scale = this.getContext().getResources().getDisplayMetrics().density;
        // Converts density-independent sizes to pixels, with +0.5 rounding to the nearest pixel:
        // at density 2.0, height is 40*2+0.5=80.5 → 80 px and width is 60*2+0.5=120.5 → 120 px.
        int px_height = (int) (40 * scale + 0.5f);
        int px_width = (int) (60 * scale + 0.5f);
        toggle.setLayoutParams(new LinearLayout.LayoutParams(px_width, px_height));
        
        // Passes the new toggle directly, because the public refresh goes through getView, which
        // would call createView again while the view is still unset.
        refresh(toggle);
        return toggle;
    }
    
    private void refresh(ToggleButton toggle) {
        // The model must be assigned before the view is built, or getModel returns null here.
        Object value = this.getModel().getValue(this.getName());
        
        // A missing value becomes an empty string, e.g. null → "".
        String s = (value != null) ? value.toString() : "";
        // Text is only set when it differs from what is shown, avoiding needless updates.
        boolean shouldRefresh = !s.equals(toggle.getText().toString());
        if (shouldRefresh) {
            toggle.setText(s);
        }        
    }

    @Override
    public void refresh() {
        refresh(this.getToggleButton());
    }
    
    public ToggleButton getToggleButton() {
        return (ToggleButton) this.getView().findViewById(TOGGLE_ID);
    }
}
