/*
 * Stand-in for com.yayandroid.locationmanager.LocationConfiguration, written from this app's calls.
 * Holds what LocationBaseActivity uses: keep tracking, the accuracy a fix must reach, and the wait
 * periods (this stand-in has a single source, so it waits the longest of them before a timeout).
 * It asks for no Google Play Services and shows no dialogs, so those settings only chain.
 */
package com.yayandroid.locationmanager;

public class LocationConfiguration {

    boolean keepTracking;
    float minAccuracy = Float.MAX_VALUE;
    long waitPeriod;

    public LocationConfiguration keepTracking(boolean keepTracking) {
        this.keepTracking = keepTracking;
        return this;
    }

    public LocationConfiguration askForGooglePlayServices(boolean ask) {
        return this;
    }

    public LocationConfiguration setMinAccuracy(float meters) {
        minAccuracy = meters;
        return this;
    }

    public LocationConfiguration setWaitPeriod(int type, long milliseconds) {
        waitPeriod = Math.max(waitPeriod, milliseconds);
        return this;
    }

    public LocationConfiguration setGPSMessage(String message) {
        return this;
    }

    public LocationConfiguration setRationalMessage(String message) {
        return this;
    }
}
