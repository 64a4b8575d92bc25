package com.google.android.libraries.places.widget;

/**
 * Stand-in for the Places SDK's {@code AutocompleteActivity}: only its result code for a failed
 * search, which the code compares against; the error comes with a
 * {@link com.google.android.gms.common.api.Status} read by {@link Autocomplete#getStatusFromIntent}.
 */
public final class AutocompleteActivity {

    /** Result code of an autocomplete search that ended in an error. */
    public static final int RESULT_ERROR = 2;

    private AutocompleteActivity() {
    }
}
