/*
 * Shows a map with either the device's own last known position or a position streamed over MQTT;
 * the integer in KEY_INTENT_FLAG chooses the mode. onCreate reads the flag and topic, subscribes
 * to the topic when live location is requested, creates a LocationPublisher, and starts the map.
 * It then either asks for location permission or fetches the last location. The map and the
 * location can arrive in either order, so both paths go through onLocationUpdate, with
 * lastLocation kept in between. The MQTT receiver and the publisher's updates are tied to
 * onResume, and the receiver is unregistered in onPause.
 */
package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.syritor.util.AppSettings;
import com.syritor.R;
import com.syritor.location.LocationPublisher;
import com.syritor.util.BaseUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewLiveLocationActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap googleMap;
    private String logTag = getClass().getSimpleName();
    /**
     * Taken from the intent; any value other than 52 or 53, including the default 0, draws
     * nothing.
     */
    private int requestFlag = 0;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * The topic from the intent is used both for the MQTT subscription and by the
     * LocationPublisher.
     */
    private String topic = "";
    private LocationPublisher liveLocationHelper;
    private boolean startLiveLocation = false;
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Holds a location that arrived before the map was ready, so onMapReady can still draw it.
     */
    private Location lastLocation;
    /**
     * Registered in onResume and unregistered in onPause, so topic messages are handled only while
     * the screen is in the foreground.
     */
    private net.igenius.mqttservice.MQTTServiceReceiver mqttCallback = new net.igenius.mqttservice.MQTTServiceReceiver() {
        @Override
        public void onConnectionStatus(Context context, boolean connection) {
            String status = "onConnectionStatus:- connected " + connection;
        }

        @Override
        public void onConnectionSuccessful(Context context, String brokerUri) {
            String status = "onConnectionSuccessful:- requestId " + brokerUri;

        }

        @Override
        public void onException(Context context, String requestId, Exception e) {
            String status = "onException:- requestId " + requestId
                    + " exception " + e.getMessage();
        }

        @Override
        public void onMessageArrived(Context context, String topic, byte[] message) {
            String status = "onMessageArrived:- topic " + topic;
            // flag 53: draw the position received on the topic
            if (requestFlag == 53) {
                try {
                    // The payload must be JSON with string fields "lati", "long", "topicName" and
                    // "isStop". A missing field or non-numeric coordinates throw, and the
                    // exception is caught and printed.
                    JSONObject jsonObject = new JSONObject(new String(message));
                    String request = "request " + BaseUtil.jsonFromModel(jsonObject);
                    String latitude = jsonObject.getString("lati");
                    String longitude = jsonObject.getString("long");
                    String topicName = jsonObject.getString("topicName");
                    String isStop = jsonObject.getString("isStop");
                    LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                    if (googleMap != null) {
                        // Clearing first keeps only the newest position on the map. It is drawn
                        // with a hue-180 marker, and the camera moves to it at zoom 14.
                        googleMap.clear();
                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.defaultMarker(180.0F);
                        GoogleMap map = googleMap;
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.icon(markerIcon);
                        markerOptions.title("Current");
                        map.addMarker(markerOptions);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0F));
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onPublishSuccessful(Context context, String requestId, String topic) {
            String status = "onPublishSuccessful:- requestId " + requestId + " topic " + topic;
        }

        // The reconnect uses the broker from AppSettings, or the built-in default when none is
        // stored, and a new random client id on every failure.
        @Override
        public void onSubscriptionError(Context context, String requestId, String topic, Exception e) {
            // reconnect to the broker when a subscription fails
            net.igenius.mqttservice.MQTTServiceCommand.connect(context, AppSettings.get(AppSettings.KEY_MQTT_BROKER, "tcp://203.0.113.10:1883"), UUID.randomUUID().toString(), null, null);
            String status = "onSubscriptionError:- requestId " + requestId
                    + " topic " + topic + " exception " + e.getMessage();
        }

        @Override
        public void onSubscriptionSuccessful(Context context, String requestId, String topic) {
            String status = "onSubscriptionSuccessful:- requestId " + requestId + " topic " + topic;
        }
    };


    /**
     * A null location, which getLastLocation can return, is ignored. This method is called from
     * both onMapReady and the location callback, so whichever arrives second sees both the map and
     * the location.
     */
    private void onLocationUpdate(Location location) {
        if (location != null) {
            location.getLatitude();
            location.getLongitude();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            // flag 52: mark the device's own position
            if (requestFlag == 52) {
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title("Current location");
                    googleMap.addMarker(markerOptions);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0F));
                }
            }
        }
    }

    /**
     * A provider check that throws counts as disabled. The dialog appears only when both the GPS
     * and network providers are off, and OK opens the system location settings.
     */
    private void checkGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            new AlertDialog.Builder(this)
                    .setTitle("GPS is disabled")
                    .setMessage("Show location settings?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            ViewLiveLocationActivity.this.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                        }
                    }).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map, then replays any location that arrived before it was ready.
        this.googleMap = googleMap;
        onLocationUpdate(lastLocation);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The last location is fetched only if either fine or coarse permission is now granted;
        // otherwise nothing is drawn.
        if (requestCode == REQUEST_LOCATION_PERMISSION
                && (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                lastLocation = location;
                onLocationUpdate(location);
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_live_location);
        requestFlag = getIntent().getIntExtra("KEY_INTENT_FLAG", 0);
        topic = getIntent().getStringExtra("KEY_INTENT_TOPIC");
        startLiveLocation = getIntent().getBooleanExtra("KEY_INTENT_IS_START_LIVE_LOCATION", false);
        // Subscribing needs both the start flag and a non-empty topic.
        if (startLiveLocation && !topic.isEmpty()) {
            net.igenius.mqttservice.MQTTServiceCommand.subscribe(this, true, topic);
        }

        liveLocationHelper = new LocationPublisher(this, topic);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        SupportMapFragment sf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.view_live_location);

        if (sf != null) {
            sf.getMapAsync(this);
        }

        // Without either location permission, the request is made and onCreate stops here; the
        // location fetch then happens in onRequestPermissionsResult.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
            return;
        }
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            lastLocation = location;
            onLocationUpdate(location);
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops topic messages from reaching the receiver while the screen is not visible.
        mqttCallback.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the receiver and restarts publisher updates on every resume, then checks
        // the location providers.
        mqttCallback.register(this);
        liveLocationHelper.startUpdates(this);
        checkGpsEnabled();
    }
}
