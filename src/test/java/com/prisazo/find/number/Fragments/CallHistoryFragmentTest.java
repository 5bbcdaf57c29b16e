/*
 * Tests the main screen's call history tab against call-log rows registered for the call-log
 * authority. The list groups rows under date headers, which underDays computes the same way for
 * the expected result, and icons are compared by the drawable resource each was created from. One
 * test checks order, labels, icons and the call and profile taps. Another checks the empty-log
 * note and how refreshes insert rows. The last checks that a call older than the recent window
 * shows only after the show-all menu action.
 */
package com.prisazo.find.number.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.prisazo.find.number.Activity.UserProfileActivity;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A 1000dp tall screen, so every expected row is laid out and counted by getChildCount.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CallHistoryFragmentTest {
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void callsShowUnderTheirDayAndATapCallsTheNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Offline, so no ad rows come between the calls.
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        long now = System.currentTimeMillis();
        // Calls at 1, 3 and 50 hours back. underDays builds the headers from these same times, so
        // the expected list is right whichever days they fall on.
        TestRows.serve(CallLog.AUTHORITY).put("calls",
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
                        CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_PHOTO_URI},
                new Object[]{"+919811012345", now - HOUR, 60, CallLog.Calls.INCOMING_TYPE, "Asha", null},
                new Object[]{"+14155550100", now - 3 * HOUR, 0, CallLog.Calls.MISSED_TYPE, null, null},
                new Object[]{"+919811012345", now - 50 * HOUR, 30, CallLog.Calls.OUTGOING_TYPE, "Asha", null});

        // Tab index 2 is the call history.
        MainActivity main = MainScreen.openTab(2);
        RecyclerView list = (RecyclerView) MainScreen.view(main, CallHistoryFragment.class, R.id.logsRecyclerView);
        // Each row reads as cached name or number, then its age; 50 hours reads as 2 days ago.
        assertEquals(underDays(now - HOUR, "Asha  1 hr ago", now - 3 * HOUR, "+14155550100 3 hrs ago",
                now - 50 * HOUR, "Asha 2 days ago"), MainScreen.rows(list));
        View missed = MainScreen.row(list, "+14155550100");
        // Icons follow the call type: incoming, missed, outgoing.
        assertEquals(Arrays.asList(R.drawable.iv_incomingcall, R.drawable.iv_misscalled, R.drawable.iv_outgoingcall),
                Arrays.asList(icon(MainScreen.row(list, "1 hr ago")), icon(missed), icon(MainScreen.row(list, "2 days ago"))));

        // Tapping the row's details calls the number directly with ACTION_CALL, which needs the
        // CALL_PHONE granted above.
        missed.findViewById(R.id.detailLayout).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+14155550100", call.getDataString());
        // Tapping the picture opens the profile with the From and contactNumber extras the profile
        // screen reads.
        missed.findViewById(R.id.ivProfile).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("CallHistory", profile.getStringExtra("From"));
        assertEquals("+14155550100", profile.getStringExtra("contactNumber"));
    }

    @Test
    public void theEmptyLogNoteGoesWhenARefreshBringsCalls() throws Exception {
        String[] columns = {CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME};
        // An empty table at first, so the empty-log note shows.
        TestRows log = TestRows.serve(CallLog.AUTHORITY).put("calls", columns);
        MainActivity main = MainScreen.openTab(2);
        View note = MainScreen.view(main, CallHistoryFragment.class, R.id.callHistory);
        assertEquals(View.VISIBLE, note.getVisibility());

        // The rows change after the tab has loaded, so only a refresh picks them up.
        log.put("calls", columns, new Object[]{"+14155550100", System.currentTimeMillis() - HOUR, 0, CallLog.Calls.MISSED_TYPE, null});
        // Loads run on a worker thread; rows are announced at their place, and a second pull
        // before the first load shows replaces it.
        MainScreen.loadOnWorkerThread();
        RecyclerView list = (RecyclerView) MainScreen.view(main, CallHistoryFragment.class, R.id.logsRecyclerView);
        List<Integer> inserted = new ArrayList<>();
        // Records the start position of each inserted range.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        MainScreen.pullDown(main, CallHistoryFragment.class, 1);
        // Two insertions, at 0 and then 1: the date header, then the call.
        assertEquals(Arrays.asList(0, 1), inserted);
        assertEquals(View.GONE, note.getVisibility());
        assertEquals(2, list.getChildCount());
        // Pulling again leaves the count at two; the second load does not add to the first.
        MainScreen.pullDown(main, CallHistoryFragment.class, 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void showAllCallsInTheMenuListsCallsOlderThanTheRecentWindow() {
        // 150 days back, outside the recent window the tab shows by default.
        long old = System.currentTimeMillis() - 150 * 24 * HOUR;
        TestRows.serve(CallLog.AUTHORITY).put("calls",
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME},
                new Object[]{"+14155550100", old, 0, CallLog.Calls.MISSED_TYPE, null});
        MainActivity main = MainScreen.openTab(2);
        RecyclerView list = (RecyclerView) MainScreen.view(main, CallHistoryFragment.class, R.id.logsRecyclerView);
        // No rows at all, not even a header.
        assertEquals(0, list.getChildCount());

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_show_all_calls, 0);
        // Lets the reload started by the menu action finish.
        MainScreen.idle();
        // The header and the call.
        assertEquals(2, list.getChildCount());
        MainScreen.row(list, "+14155550100");
    }

    /** The rows expected for calls given as time and row text: a date header before each new day. */
    private static List<String> underDays(Object... timesAndRows) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < timesAndRows.length; i += 2) {
            // The same date format the list's headers are expected to use, in the default locale.
            String day = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date((Long) timesAndRows[i]));
            // A day's header is added only once, before its first call, so entries must come
            // newest first, as the list shows them.
            if (!rows.contains(day)) {
                rows.add(day);
            }
            rows.add((String) timesAndRows[i + 1]);
        }
        return rows;
    }

    private static int icon(View row) {
        // The resource the background was created from identifies which call-type icon is shown.
        return shadowOf(row.findViewById(R.id.ivCallType).getBackground()).getCreatedFromResId();
    }
}
