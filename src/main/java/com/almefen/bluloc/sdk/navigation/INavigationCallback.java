/*
 * Receives the outcome of a route search: the path and both floors on success, or a
 * NavigationError when it fails.
 */
package com.almefen.bluloc.sdk.navigation;

import com.almefen.bluloc.sdk.model.BlulocLocation;
import com.almefen.bluloc.sdk.model.FELatLng;

import java.util.Vector;

@Deprecated
public interface INavigationCallback {

	void presentNavigation(Vector<BlulocLocation> navigationPath,
			FELatLng destination, int destinationFloor, int startFloor);

	void navigationFail(final NavigationError error);
}
