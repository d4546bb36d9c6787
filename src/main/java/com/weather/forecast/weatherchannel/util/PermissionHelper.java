/*
 * Checks and requests runtime permissions for phone state and location through the support-library
 * compat helpers. A lazily created shared instance is the only state, and it holds no data of its
 * own.
 */
package com.weather.forecast.weatherchannel.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {

    private static PermissionHelper instance;

    /**
     * The instance is created on the first call, and later calls return that same instance.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPhoneStatePermission(Context context) {
        int permissionResult = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhoneStatePermission(Context context) {
        // Only an Activity can show the request dialog, so other contexts are ignored; the result
        // comes back to that Activity's permission callback with request code 1010.
        if (context instanceof Activity) {
            android.support.v4.app.ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fineLocationPermission = android.support.v4.content.ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = android.support.v4.content.ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse location must be granted, so a user who granted only coarse
        // location gets false.
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED
                && coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }
}
