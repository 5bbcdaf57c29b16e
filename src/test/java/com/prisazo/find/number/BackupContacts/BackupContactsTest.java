/*
 * Runs the contacts backup from the main screen through to a restore, with contact rows registered
 * for the contacts authority and its writes recorded for checking. setUp grants the permissions
 * the main screen and backup need and makes AsyncTasks run inline. The first test backs up three
 * contacts, opens the backup list, restores two ticked contacts and checks the exact inserts in
 * order. The second checks that a provider with no cursor, and then an empty contact table, both
 * leave the screen ready to back up again. Helpers lay out lists so their rows exist, wait for the
 * backup thread to open the next screen, and read texts.
 */
package com.prisazo.find.number.BackupContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackupContactsTest {

    @Before
    public void setUp() {
        // Granted up front, so neither the main screen nor the backup stops to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS);
        // AsyncTask work now runs on the thread that posts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void backupIsListedAndRestoresTickedContacts() throws Exception {
        // Three contacts, served out of id order; contact 3 has no phone. Contact 1 has two phones
        // (types 2 and 1) and an email, and contact 2 has two phones (types 3 and 7). The data
        // table has columns but no rows, and writes to the authority collect in contacts.writes.
        TestRows contacts = TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", new String[]{"_id", "display_name", "has_phone_number"},
                        new Object[]{3, "Chitra", 0},
                        new Object[]{1, "Asha Rao", 1},
                        new Object[]{2, "Bala", 1})
                .put("data", new String[]{"mimetype", "data2", "data3", "data5"})
                .put("data/phones", new String[]{"contact_id", "data1", "data2"},
                        new Object[]{1, "+91 98110 12345", 2},
                        new Object[]{1, "011 2345 6789", 1},
                        new Object[]{2, "09999912345", 3},
                        new Object[]{2, "0444 555", 7})
                .put("data/emails", new String[]{"contact_id", "data1"}, new Object[]{1, "asha@example.com"});

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.nav_backup).performClick();
        // The nav click only records an intent; building the backup screen from that intent gives
        // it the same extras.
        BackupContacts backup = Robolectric.buildActivity(BackupContacts.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The busy state is checked right after the click, before the backup's thread reports
        // back.
        backup.findViewById(R.id.imgBackup).performClick();
        assertEquals("Backing up...", text(backup, R.id.txtBackupNow));
        assertEquals(View.VISIBLE, backup.findViewById(R.id.backupProgressLinear).getVisibility());
        // Waits until the finished backup opens its list screen.
        Intent backups = waitForNextActivity(backup);

        // All three contacts are counted, the phoneless one included, and the bar reaches 100.
        assertEquals("Backup contact 3 of 3", text(backup, R.id.txtBackupContactInfo));
        assertEquals(100, ((ProgressBar) backup.findViewById(R.id.progressBar)).getProgress());
        assertEquals("Backup Now", text(backup, R.id.txtBackupNow));
        assertEquals(MyBackupActivity.class.getName(), backups.getComponent().getClassName());

        MyBackupActivity list = Robolectric.buildActivity(MyBackupActivity.class, backups).setup().get();
        View row = layout(list, R.id.backupRecyclerView).getChildAt(0);
        // The backup's label carries the number of contacts it holds.
        assertEquals("Full backup (3)", ((TextView) row.findViewById(R.id.txtBackup)).getText().toString());
        row.findViewById(R.id.mainLayout).performClick();
        Intent restoreIntent = shadowOf(list).getNextStartedActivity();
        // The list row hands the restore screen the backup's file name, a .vcf file.
        assertTrue(restoreIntent.getStringExtra("fileName").endsWith(".vcf"));

        BackupRestoreActivity restore = Robolectric.buildActivity(BackupRestoreActivity.class, restoreIntent).setup().get();
        RecyclerView restoreList = layout(restore, R.id.restoreRecyclerView);
        // Restore rows keep the order served, not id order, so the phoneless contact comes first.
        assertEquals("Chitra", ((TextView) restoreList.getChildAt(0).findViewById(R.id.txtUserName)).getText().toString());
        // Each phone is a labelled line ending in a newline: type 2 reads Mo and type 1 reads
        // Home.
        assertEquals("Mo : +91 98110 12345\nHome : 011 2345 6789\n",
                ((TextView) restoreList.getChildAt(1).findViewById(R.id.txtNumber)).getText().toString());
        // Ticks the rows of contacts 1 and 2.
        restoreList.getChildAt(1).findViewById(R.id.chkContact).performClick();
        restoreList.getChildAt(2).findViewById(R.id.chkContact).performClick();
        // A ticked row bound again to another contact, as on scrolling, leaves the ticks as they are.
        restoreList.getAdapter().bindViewHolder(restoreList.getChildViewHolder(restoreList.getChildAt(1)), 0);
        // Only the two ticked contacts are written, each as a raw contact followed by its name,
        // phone and email rows. For contact 2 the phones are written in the other order, with the
        // type-7 phone stored as type 2; the email is written with type 3.
        restore.findViewById(R.id.btnRestore).performClick();
        assertEquals(Arrays.asList(
                "insert raw_contacts {account_name=null, account_type=null}",
                "insert data {data1=Asha Rao, data2=, data3=, mimetype=vnd.android.cursor.item/name, raw_contact_id=1}",
                "insert data {data1=+91 98110 12345, data2=2, mimetype=vnd.android.cursor.item/phone_v2, raw_contact_id=1}",
                "insert data {data1=011 2345 6789, data2=1, mimetype=vnd.android.cursor.item/phone_v2, raw_contact_id=1}",
                "insert data {data1=asha@example.com, data2=3, mimetype=vnd.android.cursor.item/email_v2, raw_contact_id=1}",
                "insert raw_contacts {account_name=null, account_type=null}",
                "insert data {data1=Bala, data2=, data3=, mimetype=vnd.android.cursor.item/name, raw_contact_id=6}",
                "insert data {data1=0444 555, data2=2, mimetype=vnd.android.cursor.item/phone_v2, raw_contact_id=6}",
                "insert data {data1=09999912345, data2=3, mimetype=vnd.android.cursor.item/phone_v2, raw_contact_id=6}"),
                contacts.writes);
        // The restore screen closes itself once the writes are done.
        assertTrue(restore.isFinishing());

        // A newly built screen shows the time of the last backup.
        BackupContacts again = Robolectric.setupActivity(BackupContacts.class);
        assertTrue(text(again, R.id.txtLatestBackup).startsWith("Latest Backup : "));
    }

    @Test
    public void backupWithNoAnswerOrNoContactsEndsAtOnce() {
        // The contacts provider gives no cursor: the backup fails, and can be tried again.
        TestRows.serve(ContactsContract.AUTHORITY);
        BackupContacts backup = Robolectric.setupActivity(BackupContacts.class);
        backup.findViewById(R.id.imgBackup).performClick();
        assertEquals("Backup failed.", ShadowToast.getTextOfLatestToast());

        // Columns but no rows: the query now returns an empty cursor, so there is nothing to back
        // up.
        TestRows.serve(ContactsContract.AUTHORITY).put("contacts", new String[]{"_id", "display_name", "has_phone_number"});
        backup.findViewById(R.id.imgBackup).performClick();
        // Lets the backup's posted result reach the views.
        shadowOf(Looper.getMainLooper()).idle();

        // Button text, the hidden progress area and the visible list of backups together make up
        // the idle state.
        assertEquals("Backup Now", text(backup, R.id.txtBackupNow));
        assertEquals(View.GONE, backup.findViewById(R.id.backupProgressLinear).getVisibility());
        assertEquals(View.VISIBLE, backup.findViewById(R.id.myBackupLayout).getVisibility());
    }

    /** Idles the main looper until the activity starts another one; the backup runs on its own thread. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        // After ten seconds the loop stops and returns null instead of failing; a later assertion
        // then fails.
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        // The check comes before the sleep, so an intent that is already started returns at once.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next;
    }

    private static RecyclerView layout(Activity activity, int list) {
        RecyclerView recycler = activity.findViewById(list);
        // Spec 0 is UNSPECIFIED with size 0; the layout call that follows gives the list a 1000 by
        // 2000 area, so it binds its rows.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
