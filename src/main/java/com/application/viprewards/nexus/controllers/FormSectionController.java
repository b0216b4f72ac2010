package com.application.viprewards.nexus.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.application.viprewards.nexus.FormElementController;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of form elements. Its own view is the title header; FormController places the
 * elements' views after it.
 */
public class FormSectionController extends FormElementController {

    private final String title;
    private final List<FormElementController> elements = new ArrayList<FormElementController>();

    public FormSectionController(Context ctx, String title) {
        super(ctx, title);
        this.title = title;
    }

    public FormElementController addElement(FormElementController element) {
        elements.add(element);
        return element;
    }

    public List<FormElementController> getElements() {
        return elements;
    }

    @Override
    protected View createView() {
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setTextSize(18);
        header.setPadding(0, 16, 0, 8);
        return header;
    }

    /**
     * The title is not bound to the model, so there is nothing to refresh.
     */
    @Override
    public void refresh() {}
}
