/*
 * Opens the phone-story screen over a four-call log and checks the total talk time and the share
 * of answered and placed calls that it shows.
 */
package com.prisazo.find.number.Activity;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.prisazo.find.number.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneStoryActivityTest {

    @Test
    public void storyShowsTalkTimeAndTheShareOfAnsweredAndPlacedCalls() {
        long now = System.currentTimeMillis();
        // Two calls from one number lasting 90 and 3723 seconds, then a missed call and a rejected
        // call from another number that has no cached name.
        Screens.callLog(
                new Object[]{"+919811012345", now - Screens.HOUR, 90, CallLog.Calls.INCOMING_TYPE, "Asha"},
                new Object[]{"+919811012345", now - Screens.DAY, 3723, CallLog.Calls.OUTGOING_TYPE, "Asha"},
                new Object[]{"+14155550100", now - 2 * Screens.DAY, 0, CallLog.Calls.MISSED_TYPE, null},
                new Object[]{"+14155550100", now - 3 * Screens.DAY, 0, CallLog.Calls.REJECTED_TYPE, null});
        PhoneStoryActivity story = Screens.openFromDrawer(R.id.nav_phone_story, PhoneStoryActivity.class);

        // 90 + 3723 + 0 + 0 = 3813 s, which is 1 h, 3 m and 33 s.
        assertEquals("1h 3m 33s", ((TextView) story.findViewById(R.id.txt_incomingcall_count)).getText().toString());
        // One incoming and one outgoing call out of four gives 2 / 4 = 50%.
        assertEquals("50%", ((TextView) story.findViewById(R.id.txt_affected_users)).getText().toString());
        // The banner stand-in has no fill, so its place stays hidden.
        assertEquals(View.GONE, story.findViewById(R.id.bannerAdView).getVisibility());
    }
}
