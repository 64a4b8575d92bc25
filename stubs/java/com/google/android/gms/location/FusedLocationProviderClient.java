package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for play-services-location's {@code FusedLocationProviderClient} (the fused provider
 * lives in Google Play services): hands on to the platform's {@link LocationManager}. A request
 * listens to the enabled providers that its priority allows (high accuracy: GPS and network;
 * balanced and low power: network; no power: passive) and hands each fix to the callback on the
 * given looper. Results come as served play-services-tasks {@link Task}s.
 */
public class FusedLocationProviderClient {

    /** Active requests, shared by every client of the process as the fused provider is. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providersFor(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                List<String> both = new ArrayList<>();
                both.add(LocationManager.GPS_PROVIDER);
                both.add(LocationManager.NETWORK_PROVIDER);
                return both;
            case LocationRequest.PRIORITY_NO_POWER:
                return Collections.singletonList(LocationManager.PASSIVE_PROVIDER);
            default:
                return Collections.singletonList(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Starts handing fixes to {@code callback} on {@code looper}, at most every
     * {@code request}'s interval per provider. A callback already registered is moved to this
     * request. Fails with the platform's SecurityException when no location permission is held.
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                List<Location> locations = new ArrayList<>();
                locations.add(location);
                callback.onLocationResult(new LocationResult(locations));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            boolean any = false;
            for (String provider : providersFor(request.priority)) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
                    any = true;
                }
            }
            if (!any) {
                return Tasks.forException(new IllegalStateException("No location provider for priority " + request.priority));
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    /** Stops handing fixes to {@code callback}. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * The newest fix that any provider knows, or null when there is none. Fails with the
     * platform's SecurityException when no location permission is held.
     */
    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
