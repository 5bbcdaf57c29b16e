package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric: no crash or analytics service here. It only remembers that it was started.
 */
public class Fabric {
    private static Fabric singleton;

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
