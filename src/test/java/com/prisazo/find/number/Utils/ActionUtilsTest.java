/*
 * Checks two ActionUtils helpers under Robolectric: isBlocked matches a number against a block
 * list kept as JSON in preferences, and timeAgo turns a past time into a phrase.
 */
package com.prisazo.find.number.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prisazo.find.number.Model.ContactRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActionUtilsTest {

    @Test
    public void numberIsBlockedExactlyByBeginningOrByContent() {
        // Saved the way the add-to-block-list screen saves them.
        PreferenceManager.setBlockedContacts(new Gson().toJson(Arrays.asList(
                blocked("5551234", false, false), blocked("123%", true, false), blocked("%777%", false, true))));

        assertTrue(ActionUtils.isBlocked("5551234"));
        // The begins-with rule 123% takes 1239999 and the contains rule %777% takes 9877701;
        // 55512345 fits no rule, since the exact rule needs the whole number.
        assertTrue(ActionUtils.isBlocked("1239999"));
        assertTrue(ActionUtils.isBlocked("9877701"));
        assertFalse(ActionUtils.isBlocked("55512345"));
        assertFalse(ActionUtils.isBlocked("9991234"));
    }

    @Test
    public void timeAgoTakesSecondsOrMillisAndCountsUpToDays() {
        long now = System.currentTimeMillis();

        // The first value is in seconds. 330 s shows as 5 mins, 200 min as 3 hrs, 30 h as 1 day
        // and 80 h as 3 days, so the remainder is dropped.
        assertEquals("5 mins ago", ActionUtils.timeAgo(now / 1000 - 330));
        assertEquals("3 hrs ago", ActionUtils.timeAgo(now - 200 * 60 * 1000L));
        assertEquals("1 day ago", ActionUtils.timeAgo(now - 30 * 60 * 60 * 1000L));
        assertEquals("3 days ago", ActionUtils.timeAgo(now - 80 * 60 * 60 * 1000L));
        assertNull(ActionUtils.timeAgo(now + 60 * 60 * 1000L));
    }

    /**
     * Maps a rule onto ContactRecord: the number goes in simName, begins-with in starred and
     * contains in hidden.
     */
    private static ContactRecord blocked(String number, boolean beginsWith, boolean contains) {
        ContactRecord record = new ContactRecord();
        record.setSimName(number);
        record.setStarred(beginsWith);
        record.setHidden(contains);
        return record;
    }
}
