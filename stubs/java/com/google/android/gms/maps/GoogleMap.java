/*
 * Stand-in for Google's map (play-services-maps is not served here). It keeps the map type, the
 * marker and the camera the app sets, and shows them as text in the fragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final TextView view;
    private int mapType;
    private MarkerOptions marker;
    private CameraUpdate camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        show();
    }

    public void addMarker(MarkerOptions marker) {
        this.marker = marker;
        show();
    }

    public void moveCamera(CameraUpdate camera) {
        this.camera = camera;
        show();
    }

    private void show() {
        String text = "Hartă (înlocuitor), tip " + mapType;
        if (marker != null) {
            text += "\nMarker: " + marker.getTitle() + " " + marker.getPosition();
        }
        if (camera != null) {
            text += "\nCameră: " + camera.target + " zoom " + camera.zoom;
        }
        view.setText(text);
    }
}
