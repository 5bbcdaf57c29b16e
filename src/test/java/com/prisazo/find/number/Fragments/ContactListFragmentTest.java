/*
 * Drives the Contacts tab from loading to a contact's profile. Five people are served as contacts,
 * loaded through ContactLoader with "91" as the default country, and shown as countries with their
 * states. The test then checks a pull-down rebuild, opens one state's sub-list and taps a contact
 * to get the profile intent. Each stage uses the activity or intent of the stage before, so the
 * steps must stay in this order. The AsyncTask executor is swapped twice so the test can see when
 * adapter changes happen relative to the background work.
 */
package com.prisazo.find.number.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import com.prisazo.find.number.Activity.ContactSubListActivity;
import com.prisazo.find.number.Activity.UserProfileActivity;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.contacts.ContactLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {

    @Test
    public void statesOfEachCountryOpenTheirContactsAndAContactOpensItsProfile() throws Exception {
        // Permission comes first, because the loader and the tab both read the contacts provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Two tables are served under the contacts authority. Four numbers carry +91 and one
        // carries +1, and every later count rests on that split.
        TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", new String[]{"_id", "display_name", "times_contacted", "last_time_contacted", "has_phone_number", "starred"},
                        new Object[]{1, "Asha", 0, 0, 1, 0},
                        new Object[]{2, "Bala", 0, 0, 1, 0},
                        new Object[]{3, "Arun", 0, 0, 1, 0},
                        new Object[]{4, "Dev", 0, 0, 1, 0},
                        new Object[]{5, "Esha", 0, 0, 1, 0})
                .put("data/phones", new String[]{"contact_id", "display_name", "data1", "data2", "photo_uri"},
                        new Object[]{1, "Asha", "+91 98110 12345", 2, null},
                        new Object[]{2, "Bala", "+91 98200 12345", 2, null},
                        new Object[]{3, "Arun", "+91 98100 54321", 2, null},
                        new Object[]{4, "Dev", "+91 98710 11111", 2, null},
                        new Object[]{5, "Esha", "+1 415 555 0100", 2, null});
        // The default country is set before the fetch so that the load runs with it.
        PreferenceManager.setDefaultCountryCode("91");
        // The contacts are loaded before the main screen opens, so the tab finds them already in
        // place.
        new ContactLoader(RuntimeEnvironment.getApplication()).fetchContacts(null);

        MainActivity main = MainScreen.openTab(1);
        RecyclerView states = (RecyclerView) MainScreen.view(main, ContactListFragment.class, R.id.contactsRecyclerView);
        // Each country header counts its numbers, and that total equals the sum of its state rows:
        // 3 + 1 = 4 for India and 1 for the United States.
        assertEquals(Arrays.asList("India (4)", "3 Delhi", "1 Maharashtra", "United States (1)", "1 California"),
                MainScreen.rows(states));
        // A pull-down builds the rows in the background; the shown list changes only when it ends.
        List<Integer> shownAfterBuild = new ArrayList<>();
        // The executor runs the rebuild and then reads the adapter's count at once, before
        // anything posted to the main looper has run.
        ShadowPausedAsyncTask.overrideExecutor(load -> {
            load.run();
            shownAfterBuild.add(states.getAdapter().getItemCount());
        });
        MainScreen.pullDown(main, ContactListFragment.class, 1);
        // There was one pull-down and so one build, and the adapter held 0 items right after it.
        // The five rows come back only once the looper has been idled.
        assertEquals(Arrays.asList(0), shownAfterBuild);
        assertEquals(5, MainScreen.rows(states).size());

        // row() matches a row's text followed by a space, so "Delhi" finds the row "3 Delhi".
        MainScreen.row(states, "Delhi").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactSubListActivity.class.getName(), open.getComponent().getClassName());
        // The rows are loaded off the main thread; each is announced at its place in the list.
        List<Runnable> load = new ArrayList<>();
        // Here the executor only queues the load, so the observer can be registered before any row
        // arrives.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        ContactSubListActivity delhi = Robolectric.buildActivity(ContactSubListActivity.class, open).setup().get();
        RecyclerView contacts = (RecyclerView) delhi.findViewById(R.id.contactsRecyclerView);
        List<Integer> inserted = new ArrayList<>();
        contacts.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        load.get(0).run();
        MainScreen.idle();
        // The five inserts at positions 0 to 4 are the letter headers A and D plus Arun, Asha and
        // Dev, added one at a time.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), inserted);
        // The title counts only contacts, not headers: three.
        assertEquals("Delhi (3)", delhi.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("A", "Arun", "Asha", "D", "Dev"), MainScreen.rows(contacts));

        MainScreen.row(contacts, "Dev").performClick();
        Intent profile = shadowOf(delhi).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Contact", profile.getStringExtra("From"));
        assertEquals("4", profile.getStringExtra("contactID"));
        // The number is passed as its national digits: "+91 98710 11111" becomes "9871011111".
        assertEquals("9871011111", profile.getStringExtra("contactNumber"));
    }
}
