package com.application.viprewards.nexus.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * A field that opens a list to choose from, with a box that filters the list by the text typed.
 * The items come from the data source each time the list opens; the chosen one is stored as the
 * value.
 */
public class SearchableSelectionController extends LabeledFieldController {

    public static interface SelectionDataSource {
        List<String> getItems();
    }

    private final String placeholder;
    private final SelectionDataSource dataSource;
    private EditText field;

    public SearchableSelectionController(Context ctx, String name, String labelText, boolean isRequired,
            String placeholder, SelectionDataSource dataSource) {
        super(ctx, name, labelText, isRequired);
        this.placeholder = placeholder;
        this.dataSource = dataSource;
    }

    @Override
    protected View createFieldView() {
        field = new EditText(getContext());
        field.setSingleLine(true);
        field.setHint(placeholder);
        // Shown like a text field, but a tap opens the list instead of the keyboard.
        field.setFocusable(false);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
        refresh(field);
        return field;
    }

    private void showList() {
        Context ctx = getContext();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
                android.R.layout.simple_list_item_1, dataSource.getItems());
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(ctx);
        search.setSingleLine(true);
        search.setHint("Search");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s);
            }
        });
        ListView list = new ListView(ctx);
        list.setAdapter(adapter);
        layout.addView(search);
        layout.addView(list);
        final AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(getLabel()).setView(layout)
                .setNegativeButton("Cancel", null).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item, not the source list's: the filter may have moved it.
                getModel().setValue(getName(), adapter.getItem(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void refresh() {
        getView();
        refresh(field);
    }

    private void refresh(EditText field) {
        Object value = getModel().getValue(getName());
        String s = (value != null) ? value.toString() : "";
        if (!s.equals(field.getText().toString())) {
            field.setText(s);
        }
    }
}
