/*
 * Checks CallLogFetcher against TestRows serving six call-log rows. Each fetch returns entries in
 * row order with a type label, and it resets and refills per-type counters and durations on the
 * fetcher. The queries cover all calls, the last N days and one number given in another format.
 */
package com.prisazo.find.number.calllog;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;

import com.prisazo.find.number.TestRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogFetcherTest {
    /**
     * Milliseconds in an hour, so the row dates sit 1 to 240 hours before now.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void callsAreCountedByTypeAndFilteredByDaysOrNumber() {
        long now = System.currentTimeMillis();
        String[] columns = {CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION,
                CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME};
        TestRows.serve(CallLog.AUTHORITY).put("calls", columns,
                new Object[]{"+919811012345", now - HOUR, 60, CallLog.Calls.INCOMING_TYPE, "Asha"},
                new Object[]{"+919811012345", now - 2 * HOUR, 30, CallLog.Calls.OUTGOING_TYPE, "Asha"},
                new Object[]{"+14155550100", now - 3 * HOUR, 0, CallLog.Calls.MISSED_TYPE, null},
                new Object[]{"+14155550100", now - 4 * HOUR, 0, CallLog.Calls.REJECTED_TYPE, null},
                new Object[]{"+14155550100", now - 5 * HOUR, 0, CallLog.Calls.BLOCKED_TYPE, null},
                new Object[]{"+919811012345", now - 240 * HOUR, 100, CallLog.Calls.INCOMING_TYPE, "Asha"});
        CallLogFetcher fetcher = new CallLogFetcher(RuntimeEnvironment.getApplication());

        List<CallLogEntry> all = fetcher.fetchLogs(CallLogFetcher.QUERY_ALL, 0);
        // Both the REJECTED and the BLOCKED row are labelled Rejected, which is why rejectedCalls
        // is 2 below.
        assertEquals("[Incoming, Outgoing, Missed, Rejected, Rejected, Incoming]", types(all));
        // Incoming is two rows, 60 + 100 = 160 s, and outgoing is one row of 30 s.
        assertCounts(fetcher, 2, 1, 1, 2, 160, 30);
        // 190 = 160 incoming + 30 outgoing; missed and rejected calls add 0 s.
        assertEquals(190, fetcher.talkSeconds);

        // The call of ten days ago is outside a week; the counts are those of this fetch alone.
        assertEquals(5, fetcher.fetchLogs(CallLogFetcher.QUERY_DAYS, 7).size());
        // Without the 240-hour-old incoming call of 100 s, incoming drops to 1 call and 60 s.
        assertCounts(fetcher, 1, 1, 1, 2, 60, 30);

        // The spaced and dashed form still finds the three rows stored as +14155550100.
        List<CallLogEntry> one = fetcher.fetchCalls(CallLogFetcher.QUERY_NUMBER, "+1 415-555-0100");
        assertEquals("[Missed, Rejected, Rejected]", types(one));
        // The counters cover only these three calls, so there is no incoming or outgoing time.
        assertCounts(fetcher, 0, 0, 1, 2, 0, 0);
    }

    /**
     * Reads the fetcher's public counters, which hold the totals of the latest fetch.
     */
    private static void assertCounts(CallLogFetcher fetcher, int incoming, int outgoing, int missed,
                                     int rejected, long incomingSeconds, long outgoingSeconds) {
        assertEquals(incoming, fetcher.incomingCalls);
        assertEquals(outgoing, fetcher.outgoingCalls);
        assertEquals(missed, fetcher.missedCalls);
        assertEquals(rejected, fetcher.rejectedCalls);
        assertEquals(incomingSeconds, fetcher.incomingDuration);
        assertEquals(outgoingSeconds, fetcher.outgoingDuration);
    }

    /**
     * Joins getCallType labels in list order, for example "[Missed, Rejected, Rejected]".
     */
    private static String types(List<CallLogEntry> calls) {
        List<String> types = new ArrayList<>();
        for (CallLogEntry call : calls) {
            types.add(call.getCallType());
        }
        return types.toString();
    }
}
