/*
 * Checks the call report's counts, talk times and pie chart for a seeded call log, first for the
 * preselected period and then after switching to one day.
 */
package com.prisazo.find.number.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.CallLog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.prisazo.find.number.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryReportActivityTest {

    @Test
    public void reportCountsTheCallsOfTheChosenPeriod() {
        long now = System.currentTimeMillis();
        // The third field is the call's length in seconds; the fourth call is five days old, so it
        // falls inside seven days but outside one.
        Screens.callLog(
                new Object[]{"+919811012345", now - Screens.HOUR, 90, CallLog.Calls.INCOMING_TYPE, "Asha"},
                new Object[]{"+919811012345", now - 2 * Screens.HOUR, 3723, CallLog.Calls.OUTGOING_TYPE, "Asha"},
                new Object[]{"+14155550100", now - 3 * Screens.HOUR, 0, CallLog.Calls.MISSED_TYPE, null},
                new Object[]{"+14155550100", now - 5 * Screens.DAY, 30, CallLog.Calls.INCOMING_TYPE, null});
        CallHistoryReportActivity report = Screens.openFromDrawer(R.id.nav_call_report, CallHistoryReportActivity.class);

        // The preselected period is the third entry, 7 days.
        assertEquals("2", text(report, R.id.txt_incomingcall_count));
        assertEquals("1", text(report, R.id.txt_outgoingcall_count));
        assertEquals("1", text(report, R.id.txt_missedcall_count));
        assertEquals("4", text(report, R.id.txt_totalcall_count));
        // Incoming time adds 90 and 30 seconds to 120, shown as "2m 0s"; the single outgoing call
        // of 3723 seconds is 1 hour, 2 minutes and 3 seconds.
        assertEquals("2m 0s", text(report, R.id.txt_incomingcall_time));
        assertEquals("1h 2m 3s", text(report, R.id.txt_outgoingcall_time));
        PieChart chart = report.findViewById(R.id.chart1);
        // The chart's values add up to the total call count, 4 here.
        assertEquals(4f, chart.getData().getYValueSum(), 0f);
        // The native ad stand-in has no fill, so its place stays hidden.
        assertEquals(View.GONE, report.findViewById(R.id.native_ad_container).getVisibility());

        // One day leaves out the call of five days ago.
        ((Spinner) report.findViewById(R.id.spinner_callTime)).setSelection(0);
        // The queued main-looper work runs so the spinner's new selection is handled before the
        // counts are read.
        Screens.settle();
        assertEquals("1", text(report, R.id.txt_incomingcall_count));
        assertEquals("3", text(report, R.id.txt_totalcall_count));
        // Only the 90-second incoming call is left in the one-day period, hence "1m 30s".
        assertEquals("1m 30s", text(report, R.id.txt_incomingcall_time));
        assertEquals(3f, chart.getData().getYValueSum(), 0f);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
