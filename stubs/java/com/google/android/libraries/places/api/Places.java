package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for the Places SDK's {@code Places} (the served Places 6.x no longer has the
 * autocomplete widget API the code uses): holds the API key given at start-up. Places here are
 * made on the device from what the user types (see
 * {@link com.google.android.libraries.places.widget.AutocompleteSupportFragment}); the key is kept
 * but not sent anywhere.
 */
public final class Places {

    private static String apiKey;

    private Places() {
    }

    /** Keeps {@code apiKey} for the widgets; the key must not be empty. */
    public static synchronized void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        Places.apiKey = apiKey;
    }
}
