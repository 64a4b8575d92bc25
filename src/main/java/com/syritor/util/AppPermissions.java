/*
 * Runs runtime permission requests for an activity or fragment and reports the outcome through a
 * PermissionCallback. checkSelfPermission starts the flow: permissions already granted give a
 * success callback. Denied permissions that the system would explain give a failure callback, with
 * a SnackBarRetry for asking again; the rest are requested from the system. The host must pass its
 * permission results to the static onRequestPermissionsResult. That method forwards them to the
 * most recently created instance, which re-reads each permission's status and reports success or
 * failure. Because of that shared static instance, only the latest request flow gets results.
 */
package com.syritor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.syritor.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPermissions {

    /**
     * Request codes for activity and fragment requests respectively; both are handled the same way
     * on return.
     */
    private static final int MY_PERMISSIONS_REQUEST = 18;
    private static final int MY_PERMISSIONS_REQUEST2 = 19;

    /**
     * Holds the most recently created instance until its screen is destroyed; every permission
     * result goes here, whichever screen asked.
     */
    private static AppPermissions appPermissions;
    private String TAG = this.getClass().getSimpleName();

    private Activity activity;
    private Fragment fragment;
    private boolean isFragment;
    /**
     * Saved by checkSelfPermission so the status can be checked again when the system result
     * arrives; stays null below API 23, where no result is awaited.
     */
    private String[] requestedPermissions;
    private PermissionCallback permissionCallback;
    private SnackBarRetry snackBarRetry;

    private AppPermissions(AppCompatActivity activity) {
        this.activity = activity;
        isFragment = false;
        snackBarRetry = new SnackBarRetry();
        // Each new instance replaces the shared one, so an earlier screen's pending result is
        // delivered to this instance instead.
        appPermissions = this;
        clearOnDestroy(activity);
    }

    private AppPermissions(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        isFragment = true;
        snackBarRetry = new SnackBarRetry();
        appPermissions = this;
        clearOnDestroy(fragment);
    }

    /**
     * Clears the shared instance when the owner is destroyed, but only if no newer instance has
     * replaced it, so a newer screen's handler is not dropped.
     */
    private void clearOnDestroy(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && appPermissions == AppPermissions.this)
                    appPermissions = null;
            }
        });
    }

    public static AppPermissions getInstance(AppCompatActivity activity) {
        return new AppPermissions(activity);
    }

    public static AppPermissions getInstance(Fragment fragment) {
        return new AppPermissions(fragment);
    }

    /**
     * Runtime permissions exist from API 23 (M); below that, install-time grants make every check
     * succeed.
     */
    public static boolean needExplicitPermissionsCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;


    }

    // Forwards the result to the most recently created instance.
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permissions and grantResults arrays are not read; the instance re-checks the
        // permissions it saved itself. Other request codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                if (appPermissions != null)
                    appPermissions.onRequestResult();
                break;
            case MY_PERMISSIONS_REQUEST2:
                if (appPermissions != null)
                    appPermissions.onRequestResult();
                break;
        }
    }

    private void onRequestResult() {
        if (requestedPermissions != null)
            checkPermissionDeniedStatus(requestedPermissions);
    }

    /**
     * First pass, before any system request. Each map value is true when the permission is not
     * granted yet.
     */
    private void checkPermissionStatus(String... requestPermission) {
        Map<String, Boolean> map = new HashMap<>();
        for (String permission : requestPermission) {
            map.put(permission, ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED);
        }
        shouldShowRequestPermissionRationale(map);
    }

    /**
     * Second pass, after the system result. Each still-denied permission goes to exactly one list,
     * depending on whether the system would show a rationale for it. For example, with CAMERA
     * granted and LOCATION refused once, the rationale is true for LOCATION, so the failure
     * callback gets [LOCATION]. If LOCATION was refused with "don't ask again", the rationale is
     * false, so it lands in permanentlyDeniedList instead.
     */
    private void checkPermissionDeniedStatus(String... requestPermission) {
        List<String> reqPermission = new ArrayList<>();
        List<String> list = new ArrayList<>();
        List<String> permanentlyDeniedList = new ArrayList<>();

        Map<String, Boolean> map = new HashMap<>();
        for (String permission : requestPermission) {
            map.put(permission, (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED));
            if (map.get(permission))
                reqPermission.add(permission);
        }
        if (reqPermission.size() > 0) {
            for (String request : reqPermission) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, request)) {
                    list.add(request);
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, request)) {
                    permanentlyDeniedList.add(request);
                }
            }

            if (list.size() > 0) {
                permissionCallback.onRequestPermissionsFailureResult(list, snackBarRetry);
            } else if (permanentlyDeniedList.size() > 0) {
                permissionCallback.onRequestPermissionsFailureResult(permanentlyDeniedList, snackBarRetry);
            } else {
                requestPermissions(reqPermission, false);
            }
        } else {
            // Every requested permission is now granted, so every map value is false.
            permissionCallback.onRequestPermissionsSuccessResult(map);
        }
    }

    /**
     * With isSnackbar true (a retry), any permission for which the system would give no rationale
     * makes the method show a snackbar. Its action opens this app's settings screen, and nothing
     * is requested. Otherwise the whole list is requested using the code that matches the owner
     * type.
     */
    private void requestPermissions(List<String> list, boolean isSnackbar) {
        List<String> reqList = new ArrayList<>();
        if (isSnackbar) {
            for (String request : list) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, request)) {
                    reqList.add(request);
                }
            }
            if (reqList.size() > 0) {
                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Please grant " +
                        "permissions from application settings", Snackbar.LENGTH_LONG);
                snackbar.setAction("ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(i);
                    }
                });
                snackbar.show();
                return;
            }
        }
        if (isFragment) {
            fragment.requestPermissions(list.toArray(new String[list.size()]), MY_PERMISSIONS_REQUEST2);
        } else {
            ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), MY_PERMISSIONS_REQUEST);
        }
    }


    /**
     * Denied permissions with a rationale are reported as failures before anything is requested.
     * Otherwise all denied ones are requested; before the first request the system gives no
     * rationale, so a first-time check always reaches the request.
     */
    private void shouldShowRequestPermissionRationale(Map<String, Boolean> map) {
        List<String> reqPermission = new ArrayList<>();
        List<String> list = new ArrayList<>();
        for (String permission : map.keySet()) {
            if (map.get(permission)) {
                reqPermission.add(permission);
            }
        }
        if (reqPermission.size() > 0) {
            for (String request : reqPermission) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, request)) {
                    list.add(request);
                }
            }
            if (list.size() > 0) {
                permissionCallback.onRequestPermissionsFailureResult(list, snackBarRetry);
            } else {
                requestPermissions(reqPermission, false);
            }
        } else {
            permissionCallback.onRequestPermissionsSuccessResult(map);
        }
    }

    /**
     * Throws IllegalArgumentException for a null callback or an empty list. The callback is stored
     * for later results, and the same instance is returned.
     */
    public AppPermissions checkSelfPermission(PermissionCallback permissionCallback, String... requestPermission) {

        if (permissionCallback == null) {
            throw new IllegalArgumentException("AppPermissions must not be Null");
        }

        if (requestPermission == null || requestPermission.length == 0) {
            throw new IllegalArgumentException("Please add list of permissions");
        }

        this.permissionCallback = permissionCallback;
        if (AppPermissions.needExplicitPermissionsCheck()) {
            requestedPermissions = requestPermission;
            checkPermissionStatus(requestPermission);
        } else {
            // Below API 23 nothing is checked; each value is set true and success is reported at
            // once.
            Map<String, Boolean> map = new HashMap<>();
            for (String permission : requestPermission)
                map.put(permission, true);
            this.permissionCallback.onRequestPermissionsSuccessResult(map);
        }
        return this;
    }

    /**
     * Success receives the map of requested permissions; failure receives the still-denied ones
     * plus a retry helper.
     */
    public interface PermissionCallback {
        void onRequestPermissionsSuccessResult(Map<String, Boolean> requestPermission);

        void onRequestPermissionsFailureResult(List<String> requestPermissions, SnackBarRetry retry);

    }


    /**
     * An inner class, so it works with its outer instance's activity and request path.
     */
    public class SnackBarRetry {
        /**
         * Shows msg in a long snackbar whose retry action calls requestPermissions in snackbar
         * mode. If any listed permission then has no rationale, the user is sent toward settings
         * instead of asked again.
         */
        public void retry(List<String> requestPermission, String msg) {

            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
            snackbar.setAction("retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions(requestPermission, true);
                }
            });
            // Allows up to five lines so longer explanations are not cut short.
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setMaxLines(5);
            snackbar.show();

        }

    }

}
