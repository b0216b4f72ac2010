package com.application.viprewards.util.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swiped row shows, in order. SwipeMenuCreator fills one for each row.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
