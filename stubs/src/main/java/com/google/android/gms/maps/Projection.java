/*
 * Stand-in for Google Maps' Projection (com.google.android.gms.maps), written from this app's calls.
 * Works out the area the map's view covers from the camera and the view's size, with Web Mercator:
 * the whole world is 256 dp wide at zoom 0 and doubles with each zoom level; the camera target sits
 * at the middle of the view less its padding, and the bearing turns the view about it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, float width, float height, float density) {
        double world = 256.0 * density * Math.pow(2.0, camera.zoom);
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double centerX = (camera.target.longitude + 180.0) / 360.0 * world;
        double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;
        double cos = Math.cos(Math.toRadians(camera.bearing));
        double sin = Math.sin(Math.toRadians(camera.bearing));

        double south = 90, north = -90, west = Double.MAX_VALUE, east = -Double.MAX_VALUE;
        for (int corner = 0; corner < 4; corner++) {
            double sx = (corner % 2 == 0 ? -width : width) / 2.0;
            double sy = (corner < 2 ? -height : height) / 2.0;
            // screen offsets (y down) turned by the bearing into world offsets (y to the south)
            double x = centerX + sx * cos - sy * sin;
            double y = Math.max(0, Math.min(world, centerY + sx * sin + sy * cos));
            double lng = x / world * 360.0 - 180.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
            south = Math.min(south, lat);
            north = Math.max(north, lat);
            west = Math.min(west, lng);
            east = Math.max(east, lng);
        }
        if (east - west >= 360) {
            west = -180;
            east = 179.999999;
        }
        visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
