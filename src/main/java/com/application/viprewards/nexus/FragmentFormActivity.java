/*
 * Support-library fragment counterpart of FormActivity. setupForm makes a FormController bound to
 * the host activity and adds the subclass's section. It then places the elements into the
 * container found under the given view and finally calls the initForm hook.
 */
package com.application.viprewards.nexus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.application.viprewards.nexus.controllers.FormSectionController;

public abstract class FragmentFormActivity extends Fragment {
    
    private FormController formController;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is used because the fragment itself is not a Context.
        formController = new FormController(this.getActivity());
    }    

    protected void initForm() {}
    
    protected abstract FormSectionController getSection();   
    
    public FormController getFormController() { return formController; }
    
    public FormModel getModel() {
        return this.formController.getModel();
    }
    
    /**
     * Despite its name, the first parameter is a View, and viewId is searched within it rather
     * than in the activity.
     */
    public void setupForm(View activity, int viewId) {
        // Replaces the controller made in onCreate, dropping anything attached to it.
        formController = new FormController(this.getActivity());
        formController.addSection(getSection());
        ViewGroup v = (ViewGroup) activity.findViewById(viewId);
        formController.addFormElementsToView(v);
        initForm();
    }
    
}
