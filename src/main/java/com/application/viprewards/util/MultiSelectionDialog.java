/*
 * An activity whose onCreate inflates a layout and wires a button to a handler that does nothing.
 * callForMultiselectDialog shows an AlertDialog listing the caller's options; each tap toggles an
 * option in selectedList, and OK stores that list in ApplicationContext. selectedList is never
 * reset here, so choices carry over between calls on the same instance.
 */
package com.application.viprewards.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiSelectionDialog extends Activity {

	protected Button   _optionsButton;
	protected String[] _options;
	Context context;
	ApplicationContext applicationContext;
	ListView listView;

	private List<String> selectedList = new ArrayList<String>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.multiselectiondialog);
		applicationContext = ApplicationContext.getInstance();

		_optionsButton = (Button) this.findViewById(R.id.buttonMultiSelect);
		_optionsButton.setOnClickListener(new ButtonClickHandler());
	}
	
	
	/**
	 * context must be an Activity because it is cast for the adapter; any other Context throws
	 * ClassCastException.
	 */
	public void callForMultiselectDialog(String options[],Context context){
		applicationContext = ApplicationContext.getInstance();
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = layoutInflater.inflate(R.layout.location_list, null, false);
		
		listView = (ListView)vi.findViewById(R.id.prodlist);
		
		String [] arr = options;
		 
		 List<String> list =  Arrays.asList(arr);
			
			CustomListingAdapter listAdapter = new CustomListingAdapter((Activity) context, list);
			listView.setAdapter(listAdapter);
			// A tap on a row picks its option, and a second tap drops it again.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The toggle looks up _options when the tap happens; _options is assigned
					// before the dialog is shown. For options {"A","B"}, tapping row 0 gives [A]
					// and tapping it again gives []. Equal strings share one entry.
					new DialogSelectionClickHandler().onClick(null, position, !selectedList.contains(_options[position]));
				}
			});

			_options = options;
			this.context = context;
		 // Only the OK button stores the list. Closing the dialog any other way leaves
		 // ApplicationContext as it was, but the toggles remain in selectedList.
		 new AlertDialog.Builder(context)
		 .setTitle("Choose Type....")
		 .setView(vi)
		 .setPositiveButton("OK", new DialogButtonClickHandler())
		 .create().show();
	}
	
	
	
	protected void printSelectedPlanets() {
		for (int i=0; i<_options.length;i++) {
		}
	}


	public class DialogButtonClickHandler implements DialogInterface.OnClickListener {
		public void onClick( DialogInterface dialog, int clicked ) {
			switch (clicked) {
			case DialogInterface.BUTTON_POSITIVE:
					applicationContext.setSelectedList(selectedList);
					break;
			}
		}
	}

	public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener {
		public void onClick( DialogInterface dialog, int clicked, boolean selected ) {
			// add does not check for duplicates. The row listener avoids them by passing
			// !contains.
			if (selected) {
				selectedList.add(_options[clicked]);
			} else {
				selectedList.remove(_options[clicked]);
			}
		}
	}

	public class ButtonClickHandler implements View.OnClickListener {
		public void onClick( View v ) {
		}
	}

}
