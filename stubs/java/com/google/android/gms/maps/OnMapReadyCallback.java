/*
 * Stand-in for Google's maps callback (play-services-maps is not served here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
