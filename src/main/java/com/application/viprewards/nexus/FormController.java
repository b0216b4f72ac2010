package com.application.viprewards.nexus;

import android.content.Context;
import android.view.ViewGroup;

import com.application.viprewards.nexus.controllers.FormSectionController;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the form's sections and its model. It puts their views into a container and refreshes
 * the field whose value the model reports as changed.
 */
public class FormController {

    private final FormModel model = new FormModel();
    private final List<FormSectionController> sections = new ArrayList<FormSectionController>();

    /**
     * The elements are built with the context; the controller itself needs none.
     */
    public FormController(Context context) {
        model.setOnValueChangedListener(new FormModel.OnValueChangedListener() {
            @Override
            public void onValueChanged(String name) {
                refreshElement(name);
            }
        });
    }

    public FormModel getModel() { return model; }

    public void addSection(FormSectionController section) {
        sections.add(section);
    }

    /**
     * The model is set on every section and element before any view is built, because building a
     * field view reads its value from the model.
     */
    public void addFormElementsToView(ViewGroup container) {
        for (FormSectionController section : sections) {
            // setModel is package-private, so it is reached through this package's type.
            ((FormElementController) section).setModel(model);
            for (FormElementController element : section.getElements()) {
                element.setModel(model);
            }
        }
        for (FormSectionController section : sections) {
            container.addView(section.getView());
            for (FormElementController element : section.getElements()) {
                container.addView(element.getView());
            }
        }
    }

    /**
     * Elements whose view is not built yet read the model when it is.
     */
    private void refreshElement(String name) {
        for (FormSectionController section : sections) {
            for (FormElementController element : section.getElements()) {
                if (element.getName().equals(name) && element.isViewCreated()) {
                    element.refresh();
                }
            }
        }
    }
}
