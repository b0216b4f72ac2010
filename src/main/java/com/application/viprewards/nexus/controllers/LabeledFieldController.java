package com.application.viprewards.nexus.controllers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.viprewards.nexus.FormElementController;

/**
 * A form element shown as a label above its field. Subclasses build the field; a required field's
 * label is marked with " *".
 */
public abstract class LabeledFieldController extends FormElementController {

    private final String labelText;
    private final boolean required;

    protected LabeledFieldController(Context ctx, String name, String labelText, boolean required) {
        super(ctx, name);
        this.labelText = labelText;
        this.required = required;
    }

    protected String getLabel() { return labelText; }

    /**
     * Built once, from createView, after the model is set.
     */
    protected abstract View createFieldView();

    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, 8, 0, 8);
        TextView label = new TextView(getContext());
        label.setText(required ? labelText + " *" : labelText);
        layout.addView(label);
        layout.addView(createFieldView());
        return layout;
    }
}
