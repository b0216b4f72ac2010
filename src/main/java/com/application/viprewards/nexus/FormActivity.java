/*
 * Base activity for screens built from one form section. Subclasses supply the section. setupForm
 * builds a FormController, adds that section, places its elements into the container with the
 * given id, then calls the initForm hook. getModel reads from whichever controller is current.
 */
package com.application.viprewards.nexus;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.application.viprewards.nexus.controllers.FormSectionController;

public abstract class FormActivity extends Activity {
    
    private FormController formController;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formController = new FormController(this);
    }    

    protected void initForm() {}
    
    protected abstract FormSectionController getSection();   
    
    public FormController getFormController() { return formController; }
    
    public FormModel getModel() {
        return this.formController.getModel();
    }
    
    public void setupForm(Activity activity, int viewId) {
        // Replaces the controller made in onCreate, so anything attached to the earlier one is
        // dropped.
        formController = new FormController(this);
        formController.addSection(getSection());
        ViewGroup v = (ViewGroup) activity.findViewById(viewId);
        formController.addFormElementsToView(v);
        // Runs last, so subclass code can rely on the form elements already being in the view.
        initForm();
    }
    
}
