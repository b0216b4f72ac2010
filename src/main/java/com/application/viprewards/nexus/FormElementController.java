/*
 * Base for one named form element. It holds its context and name, plus a model that package code
 * assigns later. Its view is built once, on first request, by the subclass's createView.
 */
package com.application.viprewards.nexus;

import android.content.Context;
import android.view.View;

public abstract class FormElementController
{
    private final String name;
    private FormModel model;
    private final Context context;
    private View view;
    
    protected FormElementController(Context ctx, String name) {
        this.context = ctx; 
        this.name = name;        
    }

    public Context getContext() { return context; }
    
    public String getName() { return name; }
    
    /**
     * Package-private; getModel returns null until this has been called.
     */
    void setModel(FormModel model) { this.model = model; }
    
    public FormModel getModel() { return this.model; }

    public View getView() {
        // The view is created once and cached, so later calls return the same instance.
        if (view == null) {
            view = createView();
        }
        return view;
    }
    
    public boolean isViewCreated() { return view != null; }

    protected abstract View createView();
    public abstract void refresh();
}
