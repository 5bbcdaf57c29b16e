/*
 * Drives the profile screen under Robolectric against contact, data and call-log rows registered
 * before each test, then checks what it shows and which intents its rows start. setUp grants
 * permissions, makes AsyncTasks run inline and registers the rows. Each test opens the screen
 * through open, which also settles pending work, and reads it back through the texts helper and
 * the intents the activity started. When a contact has several numbers, chooseRow clicks a row in
 * the latest chooser dialog and returns the intent that click fired. The block case then reads the
 * block list screen in the same sandbox.
 */
package com.prisazo.find.number.Activity;

import static com.prisazo.find.number.Activity.Views.laidOut;
import static com.prisazo.find.number.Activity.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;

import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Before
    public void setUp() {
        // Granted before any screen is opened, so the profile's permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE);
        // The screen's AsyncTasks run at once; their results wait on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One timestamp for every call-log row, so the calls are fixed at one, two and three
        // minutes back.
        long now = System.currentTimeMillis();
        // The number 09811012345 resolves through phone_lookup to contact 1. That contact owns two
        // phone rows (types 2 and 3, shown as Mobile and Work), one email of type 2 (shown as
        // Work) and one postal of type 1 (shown as Home). It also has two data rows with the call
        // and video-call mimetypes, ids 77 and 78.
        TestRows.serve(ContactsContract.AUTHORITY)
                .put("phone_lookup/09811012345", new String[]{"_id"}, new Object[]{1})
                .put("contacts", new String[]{"_id", "display_name"}, new Object[]{1, "Asha Rao"})
                .put("data/phones", new String[]{"contact_id", "data1", "data2", "display_name", "photo_uri"},
                        new Object[]{1, "+91 98110 12345", 2, "Asha Rao", null},
                        new Object[]{1, "+91 11 2345 6789", 3, "Asha Rao", null})
                .put("data/emails", new String[]{"contact_id", "data1", "data2"},
                        new Object[]{1, "asha@example.com", 2})
                .put("data/postals", new String[]{"contact_id", "data1", "data2", "data4"},
                        new Object[]{1, "12 MG Road, New Delhi 110001", 1, "12 MG Road"})
                .put("data", new String[]{"mimetype", "account_type", "contact_id", "_id"},
                        new Object[]{"vnd.android.cursor.item/vnd.com.whatsapp.voip.call", "com.whatsapp", 1, 77},
                        new Object[]{"vnd.android.cursor.item/vnd.com.whatsapp.video.call", "com.whatsapp", 1, 78});
        // Two calls are for the contact's number in different forms, international +91 and
        // 0-prefixed local, and one is for an unrelated number. The contact's tab should list only
        // the first two, and the unknown number's screen only its own one.
        Screens.callLog(new Object[]{"+919811012345", now - 60000, 75, CallLog.Calls.INCOMING_TYPE, "Asha Rao"},
                new Object[]{"+14155550100", now - 120000, 10, CallLog.Calls.OUTGOING_TYPE, null},
                new Object[]{"09811012345", now - 180000, 0, CallLog.Calls.MISSED_TYPE, "Asha Rao"});
    }

    @Test
    public void contactProfileShowsDetailsAndCallLogActsAndBlocks() {
        // Opened as from the contacts list: the id selects the contact's rows, and the number is
        // the one used for single-number actions such as the chat intent.
        UserProfileActivity profile = open(new Intent().putExtra("From", "Contact")
                .putExtra("contactID", "1").putExtra("contactNumber", "+91 98110 12345"));

        assertEquals("[Asha Rao]", texts(profile.findViewById(R.id.txtname)));
        // Each phone shows as number then type label, in the order served.
        assertEquals("[+91 98110 12345, Mobile, +91 11 2345 6789, Work]", texts(profile.findViewById(R.id.linear_phone)));
        assertEquals("[asha@example.com, Work]", texts(profile.findViewById(R.id.linear_email)));
        assertEquals("[12 MG Road, New Delhi 110001, Home]", texts(profile.findViewById(R.id.linear_address)));
        // Visible because the contact has data rows with the messaging app's call mimetypes.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rel_whatsApp).getVisibility());

        // The call-log tab lists this number's calls in any form, with time, duration and type.
        profile.findViewById(R.id.rdoCallLog).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.callLogMainLayout).getVisibility());
        // Measured and laid out first, so the recycler's rows exist to be read.
        String calls = texts(laidOut(profile.findViewById(R.id.userDetailCallLogRecycler)));
        // One entry per call of the contact, whatever its form: 75 seconds shows as 1m 15s and the
        // missed call as 0s. The times are matched loosely because they depend on the clock, and
        // the outgoing call to the other number is left out.
        assertEquals(calls, true, calls.matches("\\[\\+919811012345, .+, 1m 15s, 09811012345, .+, 0s]"));

        // Two numbers: the call and message rows open a chooser of them.
        profile.findViewById(R.id.lyt_call).performClick();
        // Row 1 of the chooser is the second phone, so the call goes to the Work number.
        assertEquals("tel:+91 11 2345 6789", chooseRow(profile, 1).getDataString());
        profile.findViewById(R.id.lyt_msg).performClick();
        // The sms URI percent-encodes the number, so + becomes %2B and each space %20.
        assertEquals("sms:%2B91%2098110%2012345", chooseRow(profile, 0).getDataString());
        // One email, one address: at once.
        profile.findViewById(R.id.lyt_email).performClick();
        // The mailto intent arrives wrapped in another intent that carries it as EXTRA_INTENT.
        Intent email = next(profile).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:asha%40example.com", email.getDataString());
        profile.findViewById(R.id.lyt_direction).performClick();
        // The maps query is the full address, percent-encoded (spaces as %20, the comma as %2C).
        assertEquals("http://maps.google.co.in/maps?q=12%20MG%20Road%2C%20New%20Delhi%20110001", next(profile).getDataString());

        profile.findViewById(R.id.rel_whatsAppTextMessage).performClick();
        Intent chat = next(profile);
        // Targets the messaging app's package with an smsto URI built from the number the screen
        // was opened with.
        assertEquals("com.whatsapp smsto:+91 98110 12345", chat.getPackage() + " " + chat.getDataString());
        profile.findViewById(R.id.rel_whatsAppVideoCall).performClick();
        Intent video = next(profile);
        // Opens the contacts data row with id 78, the one with the video-call mimetype, and is
        // typed with that mimetype.
        assertEquals("content://com.android.contacts/data/78 vnd.android.cursor.item/vnd.com.whatsapp.video.call",
                video.getDataString() + " " + video.getType());

        // Blocked from the menu, the number shows on the block list under the contact's name.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.menu_block));
        // With two numbers, blocking also goes through the chooser; row 0 blocks the Mobile
        // number.
        chooseRow(profile, 0);
        // A newly built block list screen shows the stored entry as name, number and an Unblock
        // action.
        BlockedContactActivity blocked = Robolectric.setupActivity(BlockedContactActivity.class);
        assertEquals("[Asha Rao, +91 98110 12345, Unblock]", texts(laidOut(blocked.findViewById(R.id.emoji_recylerView))));
    }

    @Test
    public void numberFromCallHistoryIsLookedUpElseShownBare() {
        // Only a number is given here; its local form matches the phone_lookup row, so the full
        // contact is shown.
        UserProfileActivity saved = open(new Intent().putExtra("From", "CallHistory").putExtra("contactNumber", "09811012345"));
        assertEquals("[Asha Rao]", texts(saved.findViewById(R.id.txtname)));
        assertEquals("[+91 98110 12345, Mobile, +91 11 2345 6789, Work]", texts(saved.findViewById(R.id.linear_phone)));

        // A number with no lookup row falls back to the bare number as name and only phone, with
        // the no-email note. Its call list holds exactly its one outgoing call.
        UserProfileActivity unknown = open(new Intent().putExtra("From", "CallHistory").putExtra("contactNumber", "+14155550100"));
        assertEquals("[+14155550100]", texts(unknown.findViewById(R.id.txtname)));
        assertEquals("[+14155550100]", texts(unknown.findViewById(R.id.linear_phone)));
        assertEquals("[No Email Found.]", texts(unknown.findViewById(R.id.linear_email)));
        assertEquals(1, ((android.support.v7.widget.RecyclerView) unknown.findViewById(R.id.userDetailCallLogRecycler))
                .getAdapter().getItemCount());
        unknown.findViewById(R.id.lyt_call).performClick();
        // With a single number the call starts at once, with no chooser.
        assertEquals("tel:+14155550100", next(unknown).getDataString());
    }

    private static UserProfileActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtras(extras);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // Runs the AsyncTask results that setUp's inline executor left waiting on the main looper,
        // so the views hold loaded data.
        Screens.settle();
        return activity;
    }

    private static Intent chooseRow(Activity activity, int index) {
        // Reads the most recent dialog, so it must follow the click that opened the chooser.
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.linear_data);
        rows.getChildAt(index).performClick();
        return next(activity);
    }

    private static Intent next(Activity activity) {
        // Takes the next started intent off the activity's record, so each intent is read once;
        // returns null when none is pending.
        return shadowOf(activity).getNextStartedActivity();
    }
}
