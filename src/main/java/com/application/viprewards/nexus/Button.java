/*
 * Form field that shows a labeled button inflated from a layout. It holds no model value, so
 * refresh does nothing. Callers reach the inner widget through getButton to attach their own click
 * handling.
 */
package com.application.viprewards.nexus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.application.viprewards.R;
import com.application.viprewards.nexus.controllers.LabeledFieldController;

public class Button extends LabeledFieldController {

    public Button(Context ctx, String name, String labelText) {
        super(ctx, name, labelText, false);
    }

    @Override
    protected View createFieldView() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // With a null parent, layout parameters on the XML root are not applied at inflation.
        View view = inflater.inflate(R.layout.button, null);        
        
        return view;
    }

    @Override
    public void refresh() {}
    
    public android.widget.Button getButton() {
        // Searches the whole field view for the id, so the inflated layout must contain R.id.btn
        // or this returns null.
        return (android.widget.Button) this.getView().findViewById(R.id.btn);
    }
}
