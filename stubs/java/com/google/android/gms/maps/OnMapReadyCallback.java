package com.google.android.gms.maps;

/**
 * Stand-in for play-services-maps' {@code OnMapReadyCallback}: told when the map of a
 * {@link SupportMapFragment} can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
