/*
 * Callback a caller implements to fill in a given SwipeMenu.
 */
package com.application.viprewards.util.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
