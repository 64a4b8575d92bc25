package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's {@code LocationCallback}: receives the fixes requested
 * with {@link FusedLocationProviderClient#requestLocationUpdates}.
 */
public abstract class LocationCallback {

    /** New fixes; does nothing unless overridden. */
    public void onLocationResult(LocationResult result) {
    }
}
