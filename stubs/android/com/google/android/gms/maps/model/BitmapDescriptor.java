/*
 * Stand-in for the maps SDK's BitmapDescriptor (not served): the marker image, kept as its
 * drawable resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
