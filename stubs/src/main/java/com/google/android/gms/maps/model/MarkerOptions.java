/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model), written from this app's
 * calls. Collects a marker's settings before GoogleMap.addMarker.
 */
package com.google.android.gms.maps.model;

/**
 * Each setter stores its value in a package field that Marker's constructor reads, and returns the
 * same options for chaining.
 */
public final class MarkerOptions {

    LatLng position;
    float anchorU = 0.5f;
    float anchorV = 1f;
    boolean flat;
    float rotation;
    BitmapDescriptor icon;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
