/*
 * Stand-in for Google Maps' VisibleRegion (com.google.android.gms.maps.model), written from this app's calls.
 * Holds the bounds of what the map's view covers.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
