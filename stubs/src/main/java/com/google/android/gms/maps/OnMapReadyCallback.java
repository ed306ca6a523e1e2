/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps), written from this app's calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
