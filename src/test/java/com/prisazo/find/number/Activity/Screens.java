package com.prisazo.find.number.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;

import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.TestRows;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared setup for the report screens: a call log, and a screen opened from the main drawer. */
class Screens {
    static final long HOUR = 60 * 60 * 1000L;
    static final long DAY = 24 * HOUR;

    /** Rows of number, date, duration (seconds), type, cached name. */
    static void callLog(Object[]... rows) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        TestRows.serve(CallLog.AUTHORITY).put("calls", new String[]{CallLog.Calls.NUMBER,
                CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME}, rows);
    }

    /** Clicks a drawer item of the main screen and starts the screen it opens. */
    static <T extends Activity> T openFromDrawer(int itemId, Class<T> screen) {
        // Background tasks run in turn on the test thread; their results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        settle();
        main.findViewById(itemId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
