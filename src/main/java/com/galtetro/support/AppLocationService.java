package com.galtetro.support;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The device's position from the network and GPS providers. Callers make it with
 * new AppLocationService(context), call getLocation() and end with stopUsingGPS().
 */
public class AppLocationService extends Service implements LocationListener {

    private static final long MIN_TIME_FOR_UPDATE = 60 * 1000;
    private static final float MIN_DISTANCE_FOR_UPDATE = 10;

    private Context context;
    private LocationManager locationManager;
    private Location location;

    /** For the system, as the service is declared in the manifest. */
    public AppLocationService() {
    }

    public AppLocationService(Context context) {
        this.context = context;
    }

    /**
     * Asks the enabled network and GPS providers for updates and returns the newest fix known,
     * or null when there is none.
     */
    public Location getLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (int i = 0; i < providers.length; i++) {
            if (locationManager.isProviderEnabled(providers[i])) {
                locationManager.requestLocationUpdates(providers[i], MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
                Location last = locationManager.getLastKnownLocation(providers[i]);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        return location;
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
