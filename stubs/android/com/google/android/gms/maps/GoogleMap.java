// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps is served by
// no registry here). It keeps the markers, camera and listeners it is given, and shows them in a
// plain view: a line for the camera, then one tappable line per marker, which goes to the marker
// click listener as a tap on the marker would.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private LinearLayout view;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** There is no animation, so the camera is there at once and the callback finishes at once. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Called by SupportMapFragment with its view, or null once the view is gone. */
    void setView(LinearLayout view) {
        this.view = view;
        show();
    }

    private void show() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        TextView cameraLine = new TextView(view.getContext());
        cameraLine.setText("Map at " + camera.target.latitude + ", " + camera.target.longitude + " zoom " + camera.zoom
                + (myLocationEnabled ? " (my location on)" : ""));
        view.addView(cameraLine);
        for (final Marker marker : markers) {
            TextView line = new TextView(view.getContext());
            line.setText("\u25CF " + marker.getTitle());
            line.setPadding(0, 8, 0, 8);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMarkerClickListener != null) {
                        onMarkerClickListener.onMarkerClick(marker);
                    }
                }
            });
            view.addView(line);
        }
    }
}
