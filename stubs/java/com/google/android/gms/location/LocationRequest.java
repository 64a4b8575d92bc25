package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's {@code LocationRequest} (fused location needs Google Play
 * services on the device): how often and how precisely {@link FusedLocationProviderClient} should
 * report fixes.
 */
public final class LocationRequest {

    /** The most precise fixes (GPS and network providers). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Block-level fixes (network provider). */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    /** City-level fixes (network provider). */
    public static final int PRIORITY_LOW_POWER = 104;
    /** Only fixes that other apps caused (passive provider). */
    public static final int PRIORITY_NO_POWER = 105;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 60 * 60 * 1000L;

    private LocationRequest() {
    }

    /** A request with balanced priority and an interval of one hour, to be set by the caller. */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY
                && priority != PRIORITY_LOW_POWER && priority != PRIORITY_NO_POWER) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        this.priority = priority;
        return this;
    }

    /** The wanted time between fixes, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.interval = millis;
        return this;
    }
}
