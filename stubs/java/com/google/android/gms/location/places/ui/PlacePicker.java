package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the legacy Places API's {@code PlacePicker} (play-services-places is not served):
 * reads the picked place from a picker's result intent, whose position is in the extras
 * {@link #EXTRA_LATITUDE} and {@link #EXTRA_LONGITUDE}.
 */
public final class PlacePicker {

    /** Extra holding the picked latitude, a double. */
    public static final String EXTRA_LATITUDE = "place_picker/latitude";
    /** Extra holding the picked longitude, a double. */
    public static final String EXTRA_LONGITUDE = "place_picker/longitude";

    private PlacePicker() {
    }

    /** The picked place, or null when the intent holds none. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0.0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0));
        return () -> latLng;
    }
}
