/*
 * Shows a map and returns a location to its caller: either the latest device position alone, or
 * that position plus a live-sharing duration code and an optional comment. initViews binds the
 * buttons and builds a fused location request. Only when a location permission is held does it
 * also create the callback and wire the map and Places autocomplete. Each fix stores latitude and
 * longitude and, once onMapReady has supplied the map, centres the map on it. onResume checks that
 * a provider is on and starts updates; onStop removes them.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;

import com.syritor.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {
    private String tag = getClass().getSimpleName();
    private GoogleMap googleMap;
    private TextView shareLiveLocation, min15View, min30View, min60View, myCurrentLocation, cancelLocation;
    private View divider;
    private ImageView sendButton;
    private TextInputEditText commentInput;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private CardView placeCard;
    /**
     * Coordinates of the latest fix; both stay null until the first callback arrives, and both
     * result intents carry them as they stand.
     */
    private Double latitude, longitude;
    /**
     * Duration code sent under "KEY_LIVE_LOCATION_TIME_DATA"; it starts equal to the min_15 code,
     * so sending without picking a duration still carries a value.
     */
    private String shareDuration = "1";
    private AutocompleteSupportFragment placeAutocompleteFragment;

    private void initViews() {
        shareLiveLocation = findViewById(R.id.share_live_location);
        min15View = findViewById(R.id.min_15);
        min30View = findViewById(R.id.min_30);
        min60View = findViewById(R.id.min_60);
        cancelLocation = findViewById(R.id.cancel_location);
        sendButton = findViewById(R.id.send_button);
        commentInput = findViewById(R.id.edit_chat_location);
        divider = findViewById(R.id.divider);
        myCurrentLocation = findViewById(R.id.my_current_location);
        placeCard = findViewById(R.id.cv_place);
        shareLiveLocation.setOnClickListener(this);
        min15View.setOnClickListener(this);
        min30View.setOnClickListener(this);
        min60View.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        myCurrentLocation.setOnClickListener(this);
        cancelLocation.setOnClickListener(this);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        // The interval is in milliseconds, so a fix is requested every 20 seconds.
        locationRequest.setInterval(20000);

        // Without either location permission, setup stops here: locationCallback stays null and
        // the map and Places fragments are not wired, which startLocationUpdates and
        // stopLocationUpdates both check for.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // One result can hold several locations; each non-null one overwrites the fields,
                // so the last one wins, and the camera moves to each at zoom 14.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                        // Fixes that arrive before onMapReady still update the coordinates but
                        // move no camera.
                        if (googleMap != null) {
                            // Turning on the my-location layer needs a location permission, which
                            // holds here because this callback is only created after the check
                            // above passed.
                            googleMap.setMyLocationEnabled(true);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 14.0f));

                        }
                    }
                }
            }
        };


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Initialize the Places SDK
        com.google.android.libraries.places.api.Places.initialize(this, getString(R.string.google_maps_key));
        placeAutocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete);

        // Specify the types of place data to return.
        if (placeAutocompleteFragment != null) {
            // Autocomplete is asked to return only each place's ID and name.
            placeAutocompleteFragment.setPlaceFields(Arrays.asList(com.google.android.libraries.places.api.model.Place.Field.ID, com.google.android.libraries.places.api.model.Place.Field.NAME));

            // Set up a PlaceSelectionListener to handle the response.
            placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(com.google.android.libraries.places.api.model.Place place) {
                    String message = "Place: " + place.getName() + ", " + place.getId();
                }

                @Override
                public void onError(Status status) {
                    String message = "An error occurred: " + status;
                }
            });
        }
    }

    /**
     * Shows a settings prompt when neither the GPS nor the network provider is enabled; because
     * onResume calls this each time, the dialog comes back whenever the screen resumes while both
     * providers stay off.
     */
    private void checkGpsEnabled() {

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // A provider check that throws is treated as disabled, because the flag keeps its false
        // value.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {

        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {

        }

        if (!gps_enabled && !network_enabled) {
            new AlertDialog.Builder(this)
                    .setTitle("GPS is disabled")
                    .setMessage("Show location settings?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system location source settings; the providers are checked
                            // again only on the next onResume.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                        }
                    })
                    .show();

        }
    }


    /**
     * Returns silently when neither location permission is granted; no request is made and nothing
     * is shown to the user.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Permission may have been granted after creation, when setup was skipped.
        if (locationCallback == null) {
            // Re-runs all of initViews, which rebinds the views and listeners and wires the map
            // and Places fragments along with creating the callback.
            initViews();
        }
        // Callbacks arrive on the main looper, so the map camera can be moved directly inside
        // them.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    private void stopLocationUpdates() {
        // the callback is only created when a location permission was granted
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this runs, googleMap is null and the location callback skips moving the camera.
        this.googleMap = googleMap;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String message = requestCode + "/" + resultCode + "/" + data;

        if (resultCode == RESULT_OK) {
            com.google.android.libraries.places.api.model.Place place = Autocomplete.getPlaceFromIntent(data);
            message = "Place: " + place.getName() + ", " + place.getId();

        } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
            Autocomplete.getStatusFromIntent(data).getStatusMessage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_location:
                onBackPressed();
                break;
            case R.id.share_live_location:
                // Replaces the default panel (the live-share entry, divider, current-location
                // button and place card) with the duration choices, send button and comment field.
                shareLiveLocation.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                myCurrentLocation.setVisibility(View.GONE);
                placeCard.setVisibility(View.GONE);
                min15View.setVisibility(View.VISIBLE);
                min30View.setVisibility(View.VISIBLE);
                min60View.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                commentInput.setVisibility(View.VISIBLE);
                break;

            case R.id.my_current_location:
                Intent intentLocationResult = new Intent();
                // Returns only the latest coordinates, with no duration or comment keys; if no fix
                // has arrived yet, both values are null.
                intentLocationResult.putExtra("KEY_LATITUDE_DATA", latitude);
                intentLocationResult.putExtra("KEY_LONGITUDE_DATA", longitude);
                setResult(Activity.RESULT_OK, intentLocationResult);
                finish();
                break;

            case R.id.min_15:
                // Each choice stores its own code and highlights its button; the order of these
                // two steps does not matter, because highlightDuration does not read
                // shareDuration.
                shareDuration = "1";
                highlightDuration(R.id.min_15);
                break;
            case R.id.min_30:
                highlightDuration(R.id.min_30);
                shareDuration = "5";
                break;
            case R.id.min_60:
                highlightDuration(R.id.min_60);
                shareDuration = "7";
                break;
            case R.id.send_button:
                String comment = commentInput.getText().toString();
                Intent intentShareResult = new Intent();
                intentShareResult.putExtra("KEY_LATITUDE_DATA", latitude);
                intentShareResult.putExtra("KEY_LONGITUDE_DATA", longitude);
                // The duration key is always sent; the comment key is added only when the field is
                // non-empty.
                intentShareResult.putExtra("KEY_LIVE_LOCATION_TIME_DATA", shareDuration);
                if (!comment.isEmpty()) {
                    intentShareResult.putExtra("KEY_LIVE_LOCATION_COMMENT_DATA", comment);
                }
                setResult(Activity.RESULT_OK, intentShareResult);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GPS prompt is shown first, but the update request still goes ahead while the dialog
        // is open.
        checkGpsEnabled();
        startLocationUpdates();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops updates once the screen is no longer visible; onResume requests them again.
        stopLocationUpdates();
    }

    /**
     * Resets all three duration buttons to the plain colour, then gives the rounded drawable to
     * the one whose id is passed, so only that button looks selected. The argument is a view id,
     * which must belong to a TextView in this layout.
     */
    public void highlightDuration(int view) {
        min30View.setBackgroundColor(getResources().getColor(R.color.colorNewPrimary));
        min15View.setBackgroundColor(getResources().getColor(R.color.colorNewPrimary));
        min60View.setBackgroundColor(getResources().getColor(R.color.colorNewPrimary));
        TextView textView = findViewById(view);
        textView.setBackground(getDrawable(R.drawable.buttontheme_dark_colo_round));
    }
}
