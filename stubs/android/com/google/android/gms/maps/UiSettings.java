/*
 * Stand-in for the maps SDK's UiSettings (not served). a(b) and b(b) are the SDK's shrunk names
 * of two control toggles (zoom controls and the my-location button).
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean zoomControlsEnabled;
    public boolean myLocationButtonEnabled;

    public void a(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void b(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
