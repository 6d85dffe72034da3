/*
 * Reads the device's last known location once, in the constructor, and exposes it through three
 * getters. Nothing is updated afterwards, so a fresh reading needs a new instance.
 */
package com.lanrevan.myathath.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Last known position from the GPS or network provider. canGetLocation() is false when both
 * providers are off.
 */
public class GPSTracker {
    private boolean canGetLocation = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service every value keeps its default: false, 0.0 and 0.0.
        if (manager == null) return;
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = gps || network;
        // canGetLocation is set before the permission check, so without fine-location permission
        // it can be true while both coordinates stay 0.0.
        if (!canGetLocation || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        // GPS is preferred; when it has no cached fix and the network provider is on, the network
        // fix is used, and with neither the coordinates stay 0.0.
        Location location = gps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (location == null && network) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
