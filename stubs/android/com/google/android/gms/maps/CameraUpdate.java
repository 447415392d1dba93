// Stand-in for Google Maps (com.google.android.gms play-services-maps), which no registry serves
// here: only the members the app calls; the map keeps what it is given so a run can read it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera change: a new centre or a new zoom. */
public class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
