/*
 * Exercises the Dialer tab: the frequent-contacts grid, a refresh started twice, keypad filtering
 * and deletion, a long-press clear, and a direct call. Contacts get call counts and a
 * last-contacted time of one week ago so the grid has something to rank. Each key press is
 * followed by an idle, so each filter result is checked only after its work is done.
 */
package com.prisazo.find.number.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.contacts.ContactLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A RecyclerView only creates child views for rows that fit on screen, so the tall h1000dp screen
 * lets rows() read every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DialerFragmentTest {

    @Test
    public void keysListMatchingContactsAndCallWhileTheGridShowsFrequentContacts() throws Exception {
        // CALL_PHONE is needed for the call at the end, and READ_CONTACTS for the load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // A week in milliseconds is 7 × 24 × 60 × 60 × 1000 = 604,800,000. The L suffix keeps the
        // product in long arithmetic.
        long lastWeek = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
        // Call counts: Asha 2, Bala 0, Dev 5, and Esha 9 but starred.
        TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", new String[]{"_id", "display_name", "times_contacted", "last_time_contacted", "has_phone_number", "starred"},
                        new Object[]{1, "Asha", 2, lastWeek, 1, 0},
                        new Object[]{2, "Bala", 0, 0, 1, 0},
                        new Object[]{3, "Dev", 5, lastWeek, 1, 0},
                        new Object[]{4, "Esha", 9, lastWeek, 1, 1})
                .put("data/phones", new String[]{"contact_id", "display_name", "data1", "data2", "photo_uri"},
                        new Object[]{1, "Asha", "+91 98110 12345", 2, null},
                        new Object[]{2, "Bala", "+91 98200 12345", 2, null},
                        new Object[]{3, "Dev", "+91 98710 11111", 2, null},
                        new Object[]{4, "Esha", "+1 415 555 0100", 2, null});
        PreferenceManager.setDefaultCountryCode("91");
        new ContactLoader(RuntimeEnvironment.getApplication()).fetchContacts(null);

        MainActivity main = MainScreen.openTab(3);
        View favorites = MainScreen.view(main, DialerFragment.class, R.id.swipe_refresh);
        RecyclerView found = (RecyclerView) MainScreen.view(main, DialerFragment.class, R.id.search_contact_recyclerview);
        EditText number = (EditText) MainScreen.view(main, DialerFragment.class, R.id.etNumber);
        // Most contacted first; the starred and the never called contacts are not in the grid.
        RecyclerView grid = (RecyclerView) MainScreen.view(main, DialerFragment.class, R.id.favoritesRecyclerView);
        // Dev (5) comes before Asha (2). Esha is left out because she is starred, and Bala because
        // she was never contacted.
        assertEquals(Arrays.asList("Dev", "Asha"), MainScreen.rows(grid));
        // A second pull-down before the first load shows replaces it.
        MainScreen.loadOnWorkerThread();
        // Two pull-downs run on a worker thread, and the grid still holds 2 items rather than 4.
        // So the second load replaced the first instead of adding to it.
        MainScreen.pullDown(main, DialerFragment.class, 2);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Only Asha's digits, 9811012345, begin with 981. The found rows show the lowercased name
        // and the number without +91.
        press(main, R.id.num_9, R.id.num_8, R.id.num_1);
        assertEquals("981", number.getText().toString());
        assertEquals(Arrays.asList("asha 9811012345"), MainScreen.rows(found));
        // Deleting the last digit leaves 98, which all three Indian numbers begin with. Esha's +1
        // number does not.
        press(main, R.id.rel_cancel);
        assertEquals("98", number.getText().toString());
        assertEquals(Arrays.asList("asha 9811012345", "bala 9820012345", "dev 9871011111"), MainScreen.rows(found));

        // A long press clears the whole number, which hides the results and brings the favorites
        // back.
        MainScreen.view(main, DialerFragment.class, R.id.rel_cancel).performLongClick();
        MainScreen.idle();
        assertEquals("", number.getText().toString());
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.VISIBLE, favorites.getVisibility());

        press(main, R.id.num_5, R.id.call);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call's data is "tel:" followed by the digits typed so far.
        assertEquals("tel:5", call.getDataString());
    }

    /**
     * Each key is clicked and the looper idled, so the filter finishes before the next key is
     * pressed.
     */
    private static void press(MainActivity main, int... keys) {
        for (int key : keys) {
            MainScreen.view(main, DialerFragment.class, key).performClick();
            MainScreen.idle();
        }
    }
}
