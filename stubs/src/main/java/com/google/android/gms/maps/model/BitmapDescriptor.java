/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model), written from this app's
 * calls. Names the drawable resource a marker would be drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
