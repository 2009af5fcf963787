package com.selrelix.fastlane.wallet.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.selrelix.fastlane.wallet.utils.Log;

/**
 * Device location through LocationManager: the last known fix of the GPS or network provider,
 * refreshed by one update request per enabled provider. Latitude and longitude stay 0 while no
 * fix is known or location permission is missing. The provider state is kept in static fields,
 * which some screens read and set themselves.
 */
public class GPSTracker implements LocationListener {

    public static LocationManager locationManager;
    public static boolean isGPSEnabled;
    public static boolean isNetworkEnabled;
    public static boolean canGetLocation;

    private final Context mContext;
    private double latitude, longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            canGetLocation = isGPSEnabled || isNetworkEnabled;
            // Network first, so that a GPS fix, when there is one, wins.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    onLocationChanged(locationManager.getLastKnownLocation(provider));
                    locationManager.requestSingleUpdate(provider, this, null);
                }
            }
        } catch (Exception e) {
            // SecurityException without location permission; the values stay as they are.
            if (Log.debugMode.equals("true")) {
                Log.e("GPSTracker", "" + e);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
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

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers to open the location settings. from names the calling flow (e.g. "REGISTRATION").
     */
    public void showSettingsAlert(String from) {
        new AlertDialog.Builder(mContext)
                .setTitle("Location settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
