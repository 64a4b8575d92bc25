package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' {@code BitmapDescriptorFactory}: makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** The default marker tinted with {@code hue} (0 &lt;= hue &lt; 360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(hue);
    }
}
