// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps is served
// by no registry here): a marker the map holds. Identity equality, so each is its own map key.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }
}
