package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for play-services-location's {@code LocationServices}: the entry point to
 * {@link FusedLocationProviderClient}, here over the platform's LocationManager.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
