/*
 * Passes latitude, longitude and floor unchanged to the FELocation constructor.
 */
package com.almefen.bluloc.sdk.model;

@Deprecated
public class BlulocLocation extends FELocation {
    @Deprecated
    public BlulocLocation(double latitude, double longitude, int floor) {
        super(latitude, longitude, floor);
    }
}
