/*
 * Checks DatabaseHelper.findNumber on the app's number-series database between open and close.
 * Given a calling code and a national number, it returns a one-row cursor for the longest matching
 * prefix, with the operator in column 2, the country in 4 and the state in 5. A miss still returns
 * one row, whose first column is null.
 */
package com.prisazo.find.number.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void longestPrefixOfTheCountryWinsAndAMissGivesOneEmptyRow() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();

        // 98110 (Airtel) before 9811 (Vodafone Idea); 9811 where 98110 doesn't fit.
        assertEquals("Airtel, India, Delhi", series(db.findNumber(91, "98110 12345")));
        assertEquals("Vodafone Idea, India, Delhi", series(db.findNumber(91, "9811512345")));
        // 4155 (Verizon) before 415 (T-Mobile), only under country code 1.
        assertEquals("Verizon, United States, California", series(db.findNumber(1, "4155550100")));
        // 4155550100 misses under 91 although 4155 exists under 1, so prefixes are matched only
        // within the given country.
        for (Cursor miss : new Cursor[]{db.findNumber(91, "4155550100"), db.findNumber(91, "1234567890")}) {
            assertEquals(1, miss.getCount());
            miss.moveToFirst();
            assertNull(miss.getString(0));
            miss.close();
        }
        db.close();
    }

    /**
     * Also asserts the one-row rule before reading the columns.
     */
    private static String series(Cursor cursor) {
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String series = cursor.getString(2) + ", " + cursor.getString(4) + ", " + cursor.getString(5);
        cursor.close();
        return series;
    }
}
