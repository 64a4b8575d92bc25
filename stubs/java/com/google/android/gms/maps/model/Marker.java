package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' {@code Marker}: a marker placed on a
 * {@link com.google.android.gms.maps.GoogleMap}.
 */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The marker image; null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
