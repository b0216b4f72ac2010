// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps is served
// by no registry here): a change of the camera's target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** Bounds centre the camera on the box; with no projection here the zoom stays. */
    CameraPosition applyTo(CameraPosition current) {
        LatLng newTarget = bounds != null ? bounds.getCenter() : target != null ? target : current.target;
        return new CameraPosition(newTarget, zoom != null ? zoom : current.zoom);
    }
}
