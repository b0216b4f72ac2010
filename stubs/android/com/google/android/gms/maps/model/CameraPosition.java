// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (play-services-maps is
// served by no registry here): where the camera looks and how far it is zoomed.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
