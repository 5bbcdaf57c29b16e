package com.prisazo.find.number.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the phone's call log, newest call first, and counts the calls it reads. Query codes:
 * 671 = every call, 814 = the calls of the last given number of days, 815 = the calls of one
 * number. Without READ_CALL_LOG the result is empty and the counts are 0.
 */
public class CallLogFetcher {
    public static final int QUERY_ALL = 671;
    public static final int QUERY_DAYS = 814;
    public static final int QUERY_NUMBER = 815;
    /**
     * The days 814 covers when no day count is given, the same default the report screens use.
     */
    public static final int DEFAULT_DAYS = 109;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Counts, and lengths in seconds, of the calls the last fetch read. talkSeconds is the
     * incoming and outgoing time together.
     */
    public int incomingCalls, outgoingCalls, missedCalls, rejectedCalls;
    public long incomingDuration, outgoingDuration, talkSeconds;

    private final Context context;

    public CallLogFetcher(Context context) {
        this.context = context;
    }

    /**
     * Calls for a query code with a day count (used by 814).
     */
    public ArrayList<CallLogEntry> fetchLogs(int queryCode, int days) {
        return fetch(queryCode, days, null);
    }

    /**
     * Calls for a query code with a number (used by 815); 814 covers DEFAULT_DAYS here.
     */
    public ArrayList<CallLogEntry> fetchCalls(int queryCode, String number) {
        return fetch(queryCode, DEFAULT_DAYS, number);
    }

    private ArrayList<CallLogEntry> fetch(int queryCode, int days, String number) {
        incomingCalls = outgoingCalls = missedCalls = rejectedCalls = 0;
        incomingDuration = outgoingDuration = talkSeconds = 0;
        ArrayList<CallLogEntry> calls = new ArrayList<>();
        long since = System.currentTimeMillis() - days * DAY_MILLIS;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
                    CallLog.Calls.DATE + " DESC");
            if (cursor == null)
                return calls;
            int photoColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            while (cursor.moveToNext()) {
                CallLogEntry call = new CallLogEntry();
                call.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                if (queryCode == QUERY_DAYS && date < since)
                    continue;
                if (queryCode == QUERY_NUMBER && !PhoneNumberUtils.compare(call.number, number == null ? "" : number))
                    continue;
                call.date = String.valueOf(date);
                call.cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                call.duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                call.photoUri = photoColumn < 0 ? "exceptions" : cursor.getString(photoColumn);
                switch (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))) {
                    case CallLog.Calls.INCOMING_TYPE:
                        call.callType = "Incoming";
                        incomingCalls++;
                        incomingDuration += call.duration;
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        call.callType = "Outgoing";
                        outgoingCalls++;
                        outgoingDuration += call.duration;
                        break;
                    case CallLog.Calls.REJECTED_TYPE:
                    case CallLog.Calls.BLOCKED_TYPE:
                        call.callType = "Rejected";
                        rejectedCalls++;
                        break;
                    default:
                        call.callType = "Missed";
                        missedCalls++;
                }
                calls.add(call);
            }
            talkSeconds = incomingDuration + outgoingDuration;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return calls;
    }

    /**
     * For example 3723000 gives "1h 2m 3s", 90000 gives "1m 30s" and 5000 gives "5s".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        if (hours > 0)
            return hours + "h " + minutes + "m " + seconds + "s";
        if (minutes > 0)
            return minutes + "m " + seconds + "s";
        return seconds + "s";
    }

    /**
     * Shows a call's epoch milliseconds text as a date and time; other text is returned as it is.
     */
    public static String formatCallTime(String callTime) {
        try {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                    .format(new Date(Long.parseLong(callTime)));
        } catch (Exception e) {
            return callTime;
        }
    }
}
