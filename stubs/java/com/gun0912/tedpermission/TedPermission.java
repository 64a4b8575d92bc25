package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

/**
 * Stand-in for the TedPermission 2.x entry point {@code com.gun0912.tedpermission.TedPermission}
 * (2.x is not served). It hands on to the served TedPermission 3.x core
 * ({@code io.github.ParkSangGwon:tedpermission}): {@link PermissionBuilder} and
 * {@link PermissionListener} are the core's own classes, and {@link Builder#check()} starts the
 * core's {@code TedPermissionActivity}, which asks Android for the permissions and calls the
 * listener with the outcome. When every permission is already granted the listener is told at
 * once.
 */
public class TedPermission {

    /**
     * A builder for a permission request made from {@code context}. The 3.x core reads its
     * context from {@link TedPermissionProvider}, which the manifest does not declare; the
     * application context of {@code context} is given to it here, on each request, so that it is
     * never an Application that has been replaced (as under Robolectric, one per test).
     */
    public static Builder with(Context context) {
        TedPermissionProvider.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        return new Builder(context);
    }

    /**
     * The 2.x builder: listener, denied message and permissions from {@link PermissionBuilder},
     * then {@link #check()}.
     */
    public static class Builder extends PermissionBuilder<Builder> {

        private final Context context;
        private PermissionListener listener;
        private String[] permissions;

        private Builder(Context context) {
            this.context = context;
        }

        @Override
        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return super.setPermissionListener(listener);
        }

        @Override
        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return super.setPermissions(permissions);
        }

        /**
         * Calls {@link PermissionListener#onPermissionGranted()} when all permissions are
         * already granted; otherwise lets the core ask for them (its activity reports the
         * outcome to the listener).
         */
        public void check() {
            if (listener != null && permissions != null && permissions.length > 0 && allGranted()) {
                listener.onPermissionGranted();
                return;
            }
            checkPermissions();
        }

        private boolean allGranted() {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }
}
