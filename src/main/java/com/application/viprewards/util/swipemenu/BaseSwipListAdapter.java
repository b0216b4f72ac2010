/*
 * Adapter base that lets every row swipe unless a subclass overrides the check.
 */
package com.application.viprewards.util.swipemenu;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
	
	public boolean getSwipEnableByPosition(int position){
		return true;
	}
	
}
