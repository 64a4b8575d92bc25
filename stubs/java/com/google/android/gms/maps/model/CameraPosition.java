package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' {@code CameraPosition}: where the map's camera points and at
 * what zoom.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
