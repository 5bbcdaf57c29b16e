/*
 * Runs the first contact sync against three seeded contacts and checks where each one is stored.
 * It also checks that the app then moves on to the main screen, and that a later launch of the
 * startup screen goes straight there as well.
 */
package com.prisazo.find.number.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.prisazo.find.number.AppStart;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.TestRows;
import com.prisazo.find.number.Utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncActivityTest {

    @Test
    public void syncStoresTheContactsThenOpensTheMainScreenAndLaterStartsGoThere() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", new String[]{"_id", "display_name", "times_contacted", "last_time_contacted", "has_phone_number", "starred"},
                        new Object[]{1, "Asha", 0, 0, 1, 0},
                        new Object[]{2, "Bala", 0, 0, 1, 0},
                        new Object[]{3, "Chitra", 0, 0, 1, 0})
                .put("data/phones", new String[]{"contact_id", "display_name", "data1", "data2", "photo_uri"},
                        new Object[]{1, "Asha", "+91 98110 12345", 2, null},
                        new Object[]{2, "Bala", "09999912345", 2, null},
                        new Object[]{3, "Chitra", "12345", 2, null});
        PreferenceManager.setDefaultCountryCode("91");
        PreferenceManager.setGetStarted(true);
        // AsyncTask work runs on the calling thread, so the sync finishes inside setup; idling the
        // main looper afterwards runs whatever the sync posted back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ContactSyncActivity sync = Robolectric.setupActivity(ContactSyncActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // The three numbers land in three different lists. The first is stored with the state its
        // series lookup gave, the second goes to the not-found list, and the short third number
        // goes to the other-contacts list.
        assertTrue(PreferenceManager.getContactListData().contains("\"state\":\"Delhi\""));
        assertTrue(PreferenceManager.getNotFoundContactListData().contains("Bala"));
        assertTrue(PreferenceManager.getOtherContactData().contains("Chitra"));
        assertTrue(PreferenceManager.isContactSynced());
        Intent next = shadowOf(sync).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Once the sync is done the screen starts the main activity and finishes itself.
        assertTrue(sync.isFinishing());

        AppStart.signPackage();
        StartupActivity start = Robolectric.setupActivity(StartupActivity.class);
        // The startup screen gets 500 ms of main-looper time before its next started activity is
        // read; with contacts synced and the get-started flag set, that activity is the main
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
