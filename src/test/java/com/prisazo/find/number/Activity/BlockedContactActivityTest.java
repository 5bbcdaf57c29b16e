/*
 * Drives the block-list screen end to end under Robolectric: it seeds a call log and a contacts
 * provider, opens the screen from the drawer, and adds entries through each of the five choices in
 * the add dialog. Each picker is built as its own activity from the intent the screen started, and
 * its result is handed back by hand. So every add runs in the same order: choose, act in the
 * picker, then returnResult. The last assertions check how each kind of entry is shown and that
 * unblocking removes only the entry tapped.
 */
package com.prisazo.find.number.Activity;

import static com.prisazo.find.number.Activity.Views.laidOut;
import static com.prisazo.find.number.Activity.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlockedContactActivityTest {

    @Test
    public void blockListIsAddedToFromCallLogContactsAndNumbersAndUnblocked() {
        // READ_CONTACTS is granted up front because the contacts picker reads the provider served
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        long now = System.currentTimeMillis();
        // Two rows hold the same US number written in two formats, so the picker lists it once;
        // the row that has a name shows the name instead of its number.
        Screens.callLog(new Object[]{"+14155550100", now - 60000, 0, CallLog.Calls.MISSED_TYPE, null},
                new Object[]{"+919811012345", now - 120000, 75, CallLog.Calls.INCOMING_TYPE, "Asha Rao"},
                new Object[]{"+1 415 555 0100", now - 180000, 0, CallLog.Calls.MISSED_TYPE, null});
        TestRows.serve(ContactsContract.AUTHORITY).put("data/phones",
                new String[]{"contact_id", "display_name", "data1", "photo_uri"},
                new Object[]{1, "Asha Rao", "+91 98110 12345", null},
                new Object[]{2, "Bala", "+91 99999 12345", null});

        BlockedContactActivity blocked = Screens.openFromDrawer(R.id.nav_blocked, BlockedContactActivity.class);
        assertEquals(BlockedContactActivity.class.getName(), blocked.getIntent().getComponent().getClassName());
        // The empty-list note shows before anything is blocked and is hidden after the first
        // block.
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.noBlockedContact).getVisibility());

        // The call log gives one row per number; the first is ticked and blocked.
        Intent pick = choose(blocked, R.id.fromCallsLogLinear);
        CallLogsForBlockActivity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class, pick).setup().get();
        Screens.settle();
        RecyclerView rows = laidOut(picker.findViewById(R.id.callLogRecyclerView));
        assertEquals("[+14155550100, Asha Rao]", texts(rows));
        rows.getChildAt(0).performClick();
        // Ticking one row updates the count label before the block button is pressed.
        assertEquals("[1 selected]", texts(picker.findViewById(R.id.txtSelectedCount)));
        picker.findViewById(R.id.fabBlock).performClick();
        returnResult(blocked, pick, picker);
        assertEquals(View.GONE, blocked.findViewById(R.id.noBlockedContact).getVisibility());

        pick = choose(blocked, R.id.fromContactsLinear);
        picker = Robolectric.buildActivity(CallLogsForBlockActivity.class, pick).setup().get();
        Screens.settle();
        rows = laidOut(picker.findViewById(R.id.callLogRecyclerView));
        assertEquals("[Asha Rao, Bala]", texts(rows));
        // A tick made on a searched list stays with its contact once the search is cleared.
        EditText search = picker.findViewById(R.id.edtSearch);
        // The search leaves one row, so child 0 is that contact; after the search is cleared the
        // same contact is back at index 1 and must still be ticked.
        search.setText("bala");
        laidOut(rows).getChildAt(0).performClick();
        search.setText("");
        assertEquals("[Asha Rao, Bala]", texts(laidOut(rows)));
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.chk_contact)).isChecked());
        picker.findViewById(R.id.fabBlock).performClick();
        returnResult(blocked, pick, picker);

        addNumber(blocked, R.id.inputNumberLinear, "5551234");
        addNumber(blocked, R.id.numberBeginsWith, "140");
        addNumber(blocked, R.id.numberContains, "777");
        RecyclerView list = laidOut(blocked.findViewById(R.id.emoji_recylerView));
        // A begins-with entry is shown with a trailing "?" and a contains entry with "?" on both
        // sides; a contact shows its name and its number, while a call-log number shows only the
        // number.
        assertEquals("[+14155550100, Unblock, Bala, +91 99999 12345, Unblock, 5551234, Unblock, 140?, Unblock, ?777?, Unblock]",
                texts(list));

        // Child 1 is the contact's entry, so only that one leaves the list and the number-based
        // entries stay in order.
        list.getChildAt(1).findViewById(R.id.unblock).performClick();
        assertEquals("[+14155550100, Unblock, 5551234, Unblock, 140?, Unblock, ?777?, Unblock]", texts(laidOut(list)));
    }

    /** An empty or blank number is refused: the done button stays hidden. */
    private static void addNumber(BlockedContactActivity blocked, int choice, String number) {
        Intent intent = choose(blocked, choice);
        AddCustomNumberToBlockList add = Robolectric.buildActivity(AddCustomNumberToBlockList.class, intent).setup().get();
        EditText input = add.findViewById(R.id.edtNumber);
        View done = add.findViewById(R.id.fabDone);
        input.setText(" ");
        assertEquals(View.GONE, done.getVisibility());
        input.setText(number);
        done.performClick();
        returnResult(blocked, intent, add);
    }

    /**
     * Taps the add button, then the given option in the dialog it opens, and returns the intent
     * the screen started so the test can build that activity itself.
     */
    private static Intent choose(BlockedContactActivity blocked, int choice) {
        blocked.findViewById(R.id.addBlockFab).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(blocked).getNextStartedActivity();
    }

    /**
     * The callee must already be finishing, and its result code and data are passed to the
     * caller's onActivityResult by hand, because the two activities were built separately.
     */
    private static void returnResult(Activity caller, Intent intent, Activity callee) {
        assertEquals(true, callee.isFinishing());
        shadowOf(caller).receiveResult(intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }
}
