package com.application.viprewards.nexus.controllers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list. The prompt is its first row and stands for no choice, so the model holds null
 * until an item is chosen. The chosen item is stored as its text, or as its index when the items
 * are not used as values.
 */
public class SelectionController extends LabeledFieldController {

    private final String prompt;
    private final List<String> items;
    private final boolean useItemsAsValues;
    private Spinner spinner;

    public SelectionController(Context ctx, String name, String labelText, boolean isRequired, String prompt,
            List<String> items, boolean useItemsAsValues) {
        super(ctx, name, labelText, isRequired);
        this.prompt = prompt;
        this.items = items;
        this.useItemsAsValues = useItemsAsValues;
    }

    @Override
    protected View createFieldView() {
        spinner = new Spinner(getContext());
        List<String> rows = new ArrayList<String>();
        rows.add(prompt);
        rows.addAll(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, rows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        refresh(spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object value = null;
                if (position > 0) {
                    value = useItemsAsValues ? items.get(position - 1) : Integer.valueOf(position - 1);
                }
                getModel().setValue(getName(), value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                getModel().setValue(getName(), null);
            }
        });
        return spinner;
    }

    @Override
    public void refresh() {
        getView();
        refresh(spinner);
    }

    /**
     * A value that is none of the items selects the prompt.
     */
    private void refresh(Spinner spinner) {
        Object value = getModel().getValue(getName());
        int index = useItemsAsValues ? items.indexOf(value)
                : (value instanceof Integer ? (Integer) value : -1);
        int position = (index >= 0 && index < items.size()) ? index + 1 : 0;
        if (spinner.getSelectedItemPosition() != position) {
            spinner.setSelection(position);
        }
    }
}
