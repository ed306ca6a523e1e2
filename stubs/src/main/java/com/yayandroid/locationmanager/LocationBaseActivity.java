/*
 * Stand-in for com.yayandroid.locationmanager.LocationBaseActivity, written from this app's calls.
 * An AppCompatActivity whose getLocation() asks android.location.LocationManager for fixes (GPS and
 * network; network only with coarse permission) and hands each fix as accurate as the configuration
 * asks to onLocationChanged. Failures go to onLocationFailed: 1 when no location permission is granted,
 * 5 when no fix came within the wait period. With keepTracking the updates go on, otherwise they stop
 * after the first fix. When the location permission is granted later, it starts again.
 */
package com.yayandroid.locationmanager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationBaseActivity extends AppCompatActivity {

    private static final String TAG = "LocationBaseActivity";
    private static final int FAIL_PERMISSION = 1;
    private static final int FAIL_TIMEOUT = 5;

    private android.location.LocationManager locationManager;
    private LocationConfiguration configuration;
    private final Handler handler = new Handler();

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(FAIL_TIMEOUT);
        }
    };

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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
    };

    public abstract LocationConfiguration getLocationConfiguration();

    public abstract void onLocationChanged(Location location);

    public abstract void onLocationFailed(int type);

    protected void getLocation() {
        stopUpdates();
        configuration = getLocationConfiguration();
        locationManager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // With neither permission, this stub fails at once with type 1 and asks for nothing,
        // whereas the library asks the user for the permission itself.
        if (!fine && !coarse) {
            fail(FAIL_PERMISSION);
            return;
        }

        List<String> providers = new ArrayList<String>();
        if (fine) {
            providers.add(android.location.LocationManager.GPS_PROVIDER);
        }
        providers.add(android.location.LocationManager.NETWORK_PROVIDER);
        providers.retainAll(locationManager.getAllProviders());

        Location last = null;
        for (String provider : providers) {
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
        }
        if (configuration.waitPeriod > 0) {
            handler.postDelayed(timeout, configuration.waitPeriod);
        }
        if (last != null) {
            deliver(last);
        }
    }

    private void deliver(Location location) {
        if (location.hasAccuracy() && location.getAccuracy() > configuration.minAccuracy) {
            return;
        }
        handler.removeCallbacks(timeout);
        if (!configuration.keepTracking) {
            stopUpdates();
        }
        if (LocationManager.logType > 0) {
            Log.i(TAG, "fix from " + location.getProvider());
        }
        onLocationChanged(location);
    }

    private void fail(int type) {
        if (LocationManager.logType > 0) {
            Log.i(TAG, "location failed, type " + type);
        }
        onLocationFailed(type);
    }

    private void stopUpdates() {
        handler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if ((Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i]))
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopUpdates();
        super.onDestroy();
    }
}
