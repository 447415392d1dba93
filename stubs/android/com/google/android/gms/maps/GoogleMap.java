// Stand-in for Google Maps (com.google.android.gms play-services-maps), which no registry serves
// here: only the members the app calls; the map keeps what it is given so a run can read it.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the markers and the camera it is given, and lists the markers in the map view's text. */
public class GoogleMap {
    private final TextView text;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;

    public interface InfoWindowAdapter {
    }

    GoogleMap(TextView text) {
        this.text = text;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        text.append("\n" + options.getPosition().latitude + ", " + options.getPosition().longitude
                + (options.getTitle() == null ? "" : " " + options.getTitle())
                + (options.getSnippet() == null ? "" : " " + options.getSnippet()));
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    private void apply(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        if (update.zoom != null) cameraZoom = update.zoom;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    // Readers for a run (not in the real API)
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }
}
