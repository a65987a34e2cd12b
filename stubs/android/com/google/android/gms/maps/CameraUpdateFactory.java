/*
 * Stand-in for the maps SDK's CameraUpdateFactory (not served). b(zoom) is the SDK's shrunk name
 * of zoomTo(float).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    public static CameraUpdate b(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
