package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for play-services-maps' {@code CameraUpdate}: a camera move, made by
 * {@link CameraUpdateFactory} and applied by {@link GoogleMap#moveCamera}.
 */
public final class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    /** The position the camera has after this move. */
    CameraPosition apply() {
        return position;
    }
}
