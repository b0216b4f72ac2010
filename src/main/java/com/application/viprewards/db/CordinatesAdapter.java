/*
 * Fills an autocomplete list with Cordinates looked up in the local database as the user types.
 * The filter turns the typed text into a search through USDatabaseHelper. It then replaces the
 * adapter's rows and the suggestions list with the matches. getView shows each entry's name in the
 * text1 view of the given row layout.
 */
package com.application.viprewards.db;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

public class CordinatesAdapter  extends ArrayAdapter<Cordinates>  {

private ArrayList<Cordinates> suggestions;
private int viewResourceId;
private final String MY_DEBUG_TAG="CordinatesAdapter";


public CordinatesAdapter(Context context, int viewResourceId, ArrayList<Cordinates> items) {
    super(context, viewResourceId, items);
    suggestions = items;
    this.viewResourceId= viewResourceId;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    if (v == null) {
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(viewResourceId, null);

    }
       // Reads from suggestions, so a position beyond its size leaves the row's text untouched.
       if(suggestions.size()>position && suggestions.get(position)!=null){
        Cordinates customer =  suggestions.get(position);

        if (customer != null) {
              TextView customerNameLabel = (TextView) v.findViewById( android.R.id.text1);

              if (customerNameLabel != null) {
                  customerNameLabel.setText(customer.getName());

            }
        }
       }
    return v;
}

Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The text put into the input field when a suggestion is chosen is the entry's name.
            return ((Cordinates)(resultValue)).getName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            synchronized (filterResults) {
                // Filter runs this off the UI thread, so the database query here does not block
                // typing; a null constraint returns zero results, which publishResults ignores.
                if(constraint != null) {
        	   ArrayList<Cordinates> found=getAutoComplete(constraint.toString());
        	   filterResults.values = found;
        	   filterResults.count = found.size();
            }else{
            	filterResults = new FilterResults();
            }
        }
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            ArrayList<Cordinates> filteredList = (ArrayList<Cordinates>) results.values;
            // When there are no matches, the previous suggestions stay visible instead of being
            // cleared. suggestions changes here, on the UI thread, together with the adapter's rows.
            if (results!= null && results.count > 0) {
                //clear the existing items and add new filter items in array adapter
            	clear();
                addAll(filteredList);
                suggestions = filteredList;
                notifyDataSetChanged();
            }
        }
    };

/**
 * Opens a fresh helper for each filter pass and closes both its query handle and the helper's own
 * before returning at most ten matches.
 */
private ArrayList<Cordinates> getAutoComplete(String userTxt){
		USDatabaseHelper db1 = new USDatabaseHelper(this.getContext());
		
		ArrayList<Cordinates> list=db1.getSearchResult(userTxt);
		db1.closeDataBase();
		db1.close();
		return list;
	}
    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
