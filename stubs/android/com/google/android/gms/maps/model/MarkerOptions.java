/*
 * Stand-in for the maps SDK's MarkerOptions (not served). g0(title) is the SDK's shrunk name of
 * title(String).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String title;
    BitmapDescriptor icon;
    LatLng position;

    public MarkerOptions g0(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
