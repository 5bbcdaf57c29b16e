/*
 * Walks the app from the startup screen into MainActivity and checks the permissions it asks for.
 * It then checks the four tab titles, that each drawer item starts its own screen and that screen
 * can be built, and that Settings answering "exit" finishes the main screen. Steps share the one
 * MainActivity, so their order matters.
 */
package com.prisazo.find.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.prisazo.find.number.Activity.BlockedContactActivity;
import com.prisazo.find.number.Activity.CallHistoryReportActivity;
import com.prisazo.find.number.Activity.DuplicateCotactsActivity;
import com.prisazo.find.number.Activity.FindPhotoActivity;
import com.prisazo.find.number.Activity.MostContactActivity;
import com.prisazo.find.number.Activity.PhoneStoryActivity;
import com.prisazo.find.number.Activity.SettingsActivity;
import com.prisazo.find.number.Activity.StartupActivity;
import com.prisazo.find.number.BackupContacts.BackupContacts;
import com.prisazo.find.number.Utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void asksForMissingPermissionsFourTabsAndADrawerThatOpensEveryScreenAndSettingsExitEndsIt() {
        // Background tasks run in turn on the test thread; their results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppStart.signPackage();
        // These flags are set before the startup screen is built, so it starts MainActivity, whose
        // intent is taken below.
        PreferenceManager.setGetStarted(true);
        PreferenceManager.setContactSynced(true);
        PreferenceManager.setLoggedIn(true);
        StartupActivity start = Robolectric.setupActivity(StartupActivity.class);
        // The looper clock is advanced 500 ms so that work the startup screen posted with a delay
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // assertEquals on lists compares element by element, so both the order and the set of
        // requested permissions must match.
        assertEquals(Arrays.asList(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.WRITE_CONTACTS),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        String[] titles = {"Search", "Contacts", "Call history", "Dialer"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // Selecting each tab and idling lets that tab's fragment build, which would surface
            // any crash while it loads.
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
        }

        int[] items = {R.id.nav_blocked, R.id.nav_call_report, R.id.nav_phone_story, R.id.nav_most_contact,
                R.id.nav_backup, R.id.nav_find_photo, R.id.nav_duplicates};
        Class<?>[] screens = {BlockedContactActivity.class, CallHistoryReportActivity.class, PhoneStoryActivity.class,
                MostContactActivity.class, BackupContacts.class, FindPhotoActivity.class, DuplicateCotactsActivity.class};
        // Items and screens are paired by index, so the two arrays must stay the same length and
        // in the same order.
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertStarts(screens[i], shadowOf(main).getNextStartedActivity());
        }

        main.findViewById(R.id.nav_settings).performClick();
        // Settings is started for a result, which is why it is read from the for-result queue.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertStarts(SettingsActivity.class, settings.intent);
        // Returning RESULT_OK with "exit" set to true must finish the main activity.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("exit", true));
        assertTrue(main.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The raw cast is needed because the array is typed Class<?>. Setting up each screen from
        // its intent checks that it can start.
        Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
