package com.application.viprewards.nexus.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * A text field bound both ways to the model: typing writes the text under the field's name, and a
 * model change shows in the field.
 */
public class EditTextController extends LabeledFieldController {

    private final String placeholder;
    private final int inputType;
    private EditText editText;

    public EditTextController(Context ctx, String name, String labelText) {
        this(ctx, name, labelText, null, false);
    }

    public EditTextController(Context ctx, String name, String labelText, String placeholder, boolean required) {
        this(ctx, name, labelText, placeholder, required, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * The input type is applied as given.
     */
    public EditTextController(Context ctx, String name, String labelText, String placeholder, boolean required,
            int inputType) {
        super(ctx, name, labelText, required);
        this.placeholder = placeholder;
        this.inputType = inputType;
    }

    @Override
    protected View createFieldView() {
        editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.setInputType(inputType);
        editText.setHint(placeholder);
        refresh(editText);
        // Added after the first refresh, so showing the model's value does not write it back.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                getModel().setValue(getName(), s.toString());
            }
        });
        return editText;
    }

    /**
     * A null value shows as an empty field. The text is set only when it differs, so the cursor
     * stays put while the user types.
     */
    @Override
    public void refresh() {
        getView();
        refresh(editText);
    }

    private void refresh(EditText editText) {
        Object value = getModel().getValue(getName());
        String s = (value != null) ? value.toString() : "";
        if (!s.equals(editText.getText().toString())) {
            editText.setText(s);
        }
    }
}
