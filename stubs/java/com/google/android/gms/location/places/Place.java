package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the legacy Places API's {@code com.google.android.gms.location.places.Place}
 * (play-services-places is not served): a place picked on the map, given by its position.
 */
public interface Place {

    LatLng getLatLng();
}
