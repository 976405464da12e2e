package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Maps SDK's MapsInitializer: there is nothing to load, so it always succeeds.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
