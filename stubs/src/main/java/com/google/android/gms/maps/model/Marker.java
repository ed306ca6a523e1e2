/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), written from this app's calls.
 * Keeps a marker's state as the app sets it; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final boolean flat;
    private float rotation;
    private final BitmapDescriptor icon;
    private final String title;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        flat = options.flat;
        rotation = options.rotation;
        icon = options.icon;
        title = options.title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
