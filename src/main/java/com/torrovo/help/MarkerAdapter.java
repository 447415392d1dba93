package com.torrovo.help;

import android.view.LayoutInflater;

import com.google.android.gms.maps.GoogleMap;

/*

Info window adapter of the contact map's markers; it keeps the inflater for the window of a marker

*/
public class MarkerAdapter implements GoogleMap.InfoWindowAdapter {

    LayoutInflater inflater;

    public MarkerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }
}
