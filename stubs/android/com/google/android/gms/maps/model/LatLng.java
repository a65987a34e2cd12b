/*
 * Stand-in for the maps SDK's LatLng (not served). The callers read the coordinates under the
 * SDK's shrunk field names: a = latitude, c = longitude.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double a;
    public final double c;

    public LatLng(double latitude, double longitude) {
        this.a = latitude;
        this.c = longitude;
    }
}
