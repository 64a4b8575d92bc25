package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

/**
 * Stand-in for the Places SDK's {@code Autocomplete}: reads the outcome of an autocomplete search
 * from its result intent, the chosen {@link Place} under {@link #EXTRA_PLACE} or the error
 * {@link Status} (served play-services-basement class) under {@link #EXTRA_STATUS}.
 */
public final class Autocomplete {

    /** Extra holding the chosen place. */
    public static final String EXTRA_PLACE = "places/selected_place";
    /** Extra holding the error status. */
    public static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("Intent must not be null.");
        }
        Place place = intent.getParcelableExtra(EXTRA_PLACE);
        if (place == null) {
            throw new IllegalArgumentException("Intent expected to contain a Place, but doesn't.");
        }
        return place;
    }

    public static Status getStatusFromIntent(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("Intent must not be null.");
        }
        Status status = intent.getParcelableExtra(EXTRA_STATUS);
        if (status == null) {
            throw new IllegalArgumentException("Intent expected to contain a Status, but doesn't.");
        }
        return status;
    }
}
