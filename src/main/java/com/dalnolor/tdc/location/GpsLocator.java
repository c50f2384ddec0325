/*
 * Singleton that checks location access in two stages: first the fine-location permission, then
 * whether the GPS provider is enabled. The permission dialog is requested at most once while
 * MainActivity.isRequestGpsPopupShow, a static flag shared with MainActivity, stays true, and only
 * from an Activity context. The settings screen can be opened from any context.
 */
package com.dalnolor.tdc.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalnolor.tdc.MainActivity;

/**
 * Checks that the app may use the location and that the GPS provider is on.
 */
public class GpsLocator {

    private static GpsLocator instance;
    /**
     * Replaced on every getInstance call, so chkGpsService always uses the context passed most
     * recently.
     */
    private Context context;

    /**
     * The one instance, working with the context of the latest call.
     */
    public static synchronized GpsLocator getInstance(Context context) {
        if (instance == null) {
            instance = new GpsLocator();
        }
        instance.context = context;
        return instance;
    }

    /**
     * Without the location permission, asks for it once (MY_PERMISSIONS_REQUEST_GPS); with it and
     * the GPS provider off, sends the user to the location settings.
     */
    public void chkGpsService() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // A non-Activity context cannot request permissions and skips silently. The flag is
            // set before requesting, so a second call makes no new request, as
            // gpsCheckAsksForPermissionOnce checks.
            if (!MainActivity.isRequestGpsPopupShow && context instanceof Activity) {
                MainActivity.isRequestGpsPopupShow = true;
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MainActivity.MY_PERMISSIONS_REQUEST_GPS);
            }
            // Returns whether or not a request was made, so the GPS provider is never checked
            // without the permission.
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // NEW_TASK lets the settings screen start even when the stored context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
