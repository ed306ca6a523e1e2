package com.galtetro;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * The host's geocoder answer for every Geocoder the app makes (Robolectric's own shadow answers
 * only the instance it was given to). Use with @Config(shadows = HostGeocoder.class).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    public static List<Address> answer;
    /** The thread of the last lookup. */
    public static Thread thread;

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        thread = Thread.currentThread();
        return answer;
    }
}
