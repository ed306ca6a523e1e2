/*
 * Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model), written from this app's calls.
 * Keeps a line's state; remove() takes it off the map's list of lines. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> mapLines;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean geodesic;

    public Polyline(PolylineOptions options, List<Polyline> mapLines) {
        this.mapLines = mapLines;
        points = new ArrayList<LatLng>(options.points);
        color = options.color;
        width = options.width;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public void remove() {
        mapLines.remove(this);
    }
}
