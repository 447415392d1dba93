// Stand-in for Google Maps (com.google.android.gms play-services-maps), which no registry serves
// here: only the members the app calls; the map keeps what it is given so a run can read it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
