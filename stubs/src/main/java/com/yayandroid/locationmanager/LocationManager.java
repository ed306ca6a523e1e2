/*
 * Stand-in for com.yayandroid.locationmanager.LocationManager, written from this app's calls.
 * Only the log level is set from outside; LocationBaseActivity logs when it is above 0.
 */
package com.yayandroid.locationmanager;

public class LocationManager {

    static int logType;

    public static void setLogType(int type) {
        logType = type;
    }
}
