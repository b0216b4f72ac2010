package com.application.viprewards.nexus;

import java.util.HashMap;
import java.util.Map;

/**
 * The form's values by field name. A change of value is passed to the listener, so the field
 * bound to that name can show it.
 */
public class FormModel {

    interface OnValueChangedListener {
        void onValueChanged(String name);
    }

    private final Map<String, Object> values = new HashMap<String, Object>();
    private OnValueChangedListener listener;

    /**
     * Null for a field that holds no value yet.
     */
    public Object getValue(String name) {
        return values.get(name);
    }

    /**
     * Setting the value a field already holds notifies nobody, so a field that writes what it
     * shows does not loop.
     */
    public void setValue(String name, Object value) {
        Object old = values.put(name, value);
        boolean changed = (old == null) ? value != null : !old.equals(value);
        if (changed && listener != null) {
            listener.onValueChanged(name);
        }
    }

    void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }
}
