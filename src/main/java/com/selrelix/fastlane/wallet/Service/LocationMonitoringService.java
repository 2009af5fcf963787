package com.selrelix.fastlane.wallet.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrelix.fastlane.wallet.map.GPSTracker;
import com.selrelix.fastlane.wallet.utils.Log;

/**
 * Started by the home screen once location permission is granted: refreshes the device location
 * (GPSTracker's provider state and fix) on each start. Nothing binds to it.
 */
public class LocationMonitoringService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GPSTracker gps = new GPSTracker(this);
        if (Log.debugMode.equals("true")) {
            Log.e("LocationMoniteringService", gps.getLatitude() + "," + gps.getLongitude());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
