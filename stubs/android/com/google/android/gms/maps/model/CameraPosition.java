/*
 * Stand-in for the maps SDK's CameraPosition (not served). c is the SDK's shrunk name of the
 * zoom field.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float c;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.c = zoom;
    }
}
