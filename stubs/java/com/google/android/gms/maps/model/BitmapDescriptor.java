package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' {@code BitmapDescriptor}: the image of a marker, here the hue of
 * the default marker it was made from.
 */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The hue, in degrees, of the default marker image. */
    public float getHue() {
        return hue;
    }
}
