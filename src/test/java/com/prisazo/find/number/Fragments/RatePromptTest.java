/*
 * Opens the call history tab with four incoming calls and finds the ad row reading "No Ad". The
 * first refresh then shows a rating prompt, and its positive button opens the app's store page.
 * The @Before resets the AdsManager singleton, so no activity from an earlier test is held.
 */
package com.prisazo.find.number.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;
import com.prisazo.find.number.ads.AdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RatePromptTest {
    /**
     * One hour is 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** A run of the app starts with no ads singleton; an earlier test's one holds that test's activity. */
    @Before
    public void freshStart() throws Exception {
        // Reflection reaches the static field, and setting it to null with a null target clears
        // the singleton.
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target is used because the field is static.
        instance.set(null, null);
    }

    @Test
    public void unfilledAdRowSaysNoAdAndTheFirstRefreshAsksForARating() throws Exception {
        long now = System.currentTimeMillis();
        // Four calls is more than three, which puts an ad row in the list. The calls are one, two,
        // three and four hours ago, and their numbers end in 0 to 3.
        Object[][] calls = new Object[4][];
        for (int i = 0; i < calls.length; i++) {
            calls[i] = new Object[]{"+91981101234" + i, now - (i + 1) * HOUR, 60, CallLog.Calls.INCOMING_TYPE, null};
        }
        TestRows.serve(CallLog.AUTHORITY).put("calls", new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME}, calls);
        MainActivity main = MainScreen.openTab(2);
        // Online with more than three rows, the list holds an ad row; the ad stand-in has no fill.
        MainScreen.row((RecyclerView) MainScreen.view(main, CallHistoryFragment.class, R.id.logsRecyclerView), "No Ad");

        // The refresh listener is called directly, and idling then lets the prompt appear.
        refresh((SwipeRefreshLayout) MainScreen.view(main, CallHistoryFragment.class, R.id.swipe_refresh));
        MainScreen.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Love " + main.getString(R.string.app_name) + "?",
                ((TextView) prompt.findViewById(R.id.title1)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's package as its id.
        assertEquals("https://play.google.com/store/apps/details?id=com.prisazo.find.number", store.getDataString());
    }

    /** What a pull-down ends in; Robolectric's view animations never end the spinner's, which calls it. */
    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        // The listener field is read by reflection from SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
