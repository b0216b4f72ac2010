/*
 * Deprecated two-argument location that delegates to FELocation with the floor fixed at 0.
 */
package com.almefen.bluloc.sdk.model;

/**
 * @deprecated
 * use {@link FELocation} instead
 */
@Deprecated
public class FELatLng extends FELocation {
	
	private static final String TAG = FELatLng.class.getSimpleName();

	public FELatLng(double latitude, double longitude) {
		super(latitude, longitude, 0);
	}
}
