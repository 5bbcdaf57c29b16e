package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK entry point: no Facebook service here. It keeps the application
 * context, where the sign-in stand-in finds the device's Facebook account.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
