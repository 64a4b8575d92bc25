package com.syritor.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Publishes every location fix from the fused provider to one fixed topic as a JSON payload.
 */
public class LocationPublisher {

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback callback;

    private LocationRequest locationRequest;
    private Double latitude = 0.0, longitude = 0.0;
    private String tag = LocationPublisher.class.getSimpleName();

    public LocationPublisher(Context context, String topic) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        createLocationRequest();
        createCallback(context, topic);
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(20000);
    }

    private void createCallback(final Context context, final String topic) {
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is ignored, so nothing is published for it.
                if (locationResult == null) return;

                // Each location in a batch is published on its own, in order, and null entries are
                // skipped. The latitude and longitude fields keep the last published fix.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // Coordinates are sent as strings. For example, 12.5 and 77.25 give
                        // {"lati":"12.5","long":"77.25","topicName":topic,"isStop":"No"}, encoded
                        // in the platform default charset.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("lati", Double.toString(latitude));
                        jsonObject.addProperty("long", Double.toString(longitude));
                        jsonObject.addProperty("topicName", topic);
                        jsonObject.addProperty("isStop", "No");
                        String json = new Gson().toJson(jsonObject);
                        byte[] payloadForMsg = json.getBytes();
                        String whichPublish = topic + " publish location :-" + String.valueOf(latitude) + "/" + String.valueOf(longitude);
                        net.igenius.mqttservice.MQTTServiceCommand.publish(context, topic, payloadForMsg);
                    }
                }
            }
        };
    }

    /**
     * Updates start only when fine or coarse location is granted. Without either, the call does
     * nothing and reports nothing. Callbacks run on the main looper.
     */
    public void startUpdates(Context context) {
        boolean fine_location_permission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean course_location_permission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fine_location_permission || course_location_permission) {
            fusedLocationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper());
        }
    }

}
