/*
 * Stand-in for the maps SDK's MapsInitializer (not served): nothing to set up without a renderer.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
