/*
 * Tests the duplicate-contacts screen against a served contacts provider whose writes are recorded
 * in order. Each test seeds contacts and phones, runs ContactLoader.fetchContacts so the loaded
 * contacts exist before the screen is opened from the drawer. The tests check how contacts that
 * share a number are grouped, named and ordered, and how dismiss and its undo change the stored
 * dismissed list. They also check the exact provider writes a merge makes: the old contacts are
 * deleted one by one, then one new raw contact is inserted holding every distinct number. The
 * helpers lay out each RecyclerView by hand before reading its children.
 */
package com.prisazo.find.number.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.contacts.ContactLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuplicateCotactsActivityTest {

    @Test
    public void contactsSharingANumberAreDismissedRestoredAndMerged() {
        // WRITE_CONTACTS is granted as well, because merging deletes and inserts contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // The first two contacts share one number, written with spaces and without; the first also
        // has a landline and an email, and the third contact shares nothing, so exactly one group
        // forms.
        TestRows contacts = TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", new String[]{"_id", "display_name", "times_contacted", "last_time_contacted", "has_phone_number", "starred"},
                        new Object[]{1, "Asha", 0, 0, 1, 0},
                        new Object[]{2, "Mom", 0, 0, 1, 0},
                        new Object[]{4, "Dev", 0, 0, 1, 0})
                .put("data/phones", new String[]{"contact_id", "display_name", "data1", "data2", "photo_uri"},
                        new Object[]{1, "Asha", "+91 98110 12345", 2, null},
                        new Object[]{1, "Asha", "+91 11 2345 6789", 3, null},
                        new Object[]{2, "Mom", "+919811012345", 2, null},
                        new Object[]{4, "Dev", "+91 98110 77777", 2, null})
                .put("data/emails", new String[]{"contact_id", "data1"}, new Object[]{1, "asha@example.com"});
        PreferenceManager.setDefaultCountryCode("91");
        // The loader runs before the screen opens, so the screen has loaded contacts to group from
        // its first bind.
        new ContactLoader(RuntimeEnvironment.getApplication()).fetchContacts(null);

        DuplicateCotactsActivity screen = Screens.openFromDrawer(R.id.nav_duplicates, DuplicateCotactsActivity.class);

        assertEquals(" (1)", text(screen.findViewById(R.id.txt_duplicatecontact_count)));
        RecyclerView groups = screen.findViewById(R.id.recyclerview_duplicatecontact);
        View group = layout(groups).getChildAt(0);
        // The group takes the name of its first member, contact id 1.
        assertEquals("Asha", text(group.findViewById(R.id.txt_main_name)));
        RecyclerView members = layout(group.findViewById(R.id.recyclerview_subcontact));
        assertEquals(2, members.getChildCount());

        // Dismiss, then UNDO from the Snackbar.
        group.findViewById(R.id.txt_dismiss).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, groups.getAdapter().getItemCount());
        // The dismissed list keeps the shared number as its ten national digits, without the
        // country code.
        assertEquals(Arrays.asList("9811012345"), PreferenceManager.getDismissedContacts());
        screen.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, groups.getAdapter().getItemCount());
        // Undo restores the group and empties the dismissed list again.
        assertTrue(PreferenceManager.getDismissedContacts().isEmpty());

        // A group of two shows no check boxes and can be merged as it is.
        group = layout(groups).getChildAt(0);
        members = layout(group.findViewById(R.id.recyclerview_subcontact));
        // With only two members there is nothing to choose, so no check box is shown.
        assertEquals(View.GONE, members.getChildAt(0).findViewById(R.id.itemCheckBox).getVisibility());
        assertTrue(group.findViewById(R.id.txt_merge).isEnabled());
        group.findViewById(R.id.txt_merge).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The shared number is written once and each number is written as national digits with its
        // seeded type, while the email row gets type 2; the deletes run from the last member to
        // the first.
        shadowOf(Looper.getMainLooper()).idle();

        // The two old contacts deleted, then one contact with every number of the group.
        assertEquals(Arrays.asList(
                "delete raw_contacts contact_id = ? [2]",
                "delete raw_contacts contact_id = ? [1]",
                "insert raw_contacts {account_name=null, account_type=null}",
                "insert data {data1=Asha, mimetype=vnd.android.cursor.item/name, raw_contact_id=3}",
                "insert data {data1=9811012345, data2=2, mimetype=vnd.android.cursor.item/phone_v2, raw_contact_id=3}",
                "insert data {data1=1123456789, data2=3, mimetype=vnd.android.cursor.item/phone_v2, raw_contact_id=3}",
                "insert data {data1=asha@example.com, data2=2, mimetype=vnd.android.cursor.item/email_v2, raw_contact_id=3}"),
                contacts.writes);
        // After the merge only one contact holds the shared number, so no group remains and the
        // count reads " (0)".
        assertEquals("[]", PreferenceManager.getOtherContactData());
        assertEquals("[]", PreferenceManager.getNotFoundContactListData());
        assertEquals(" (0)", text(screen.findViewById(R.id.txt_duplicatecontact_count)));
    }

    @Test
    public void eachSetIsOneGroupMergeTakesOnlyTheTickedAndDismissTakesTheTappedGroup() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // Each has a number of its own; a set shares a second one.
        String[] names = {"Asha R.", "Asha Rao", "Ashu Rao", "C. Lin", "Chen Lin", "Farah Ali", "Fay Ali", "Fe Ali"};
        // sets[i] picks the shared number. For i = 0 the phones end in 10001 and 20001; contacts 1
        // to 3 share 20001, 4 and 5 share 20002, and 6 to 8 share 20003, which gives three groups.
        int[] sets = {1, 1, 1, 2, 2, 3, 3, 3};
        Object[][] contactRows = new Object[names.length][];
        Object[][] phoneRows = new Object[2 * names.length][];
        for (int i = 0; i < names.length; i++) {
            contactRows[i] = new Object[]{i + 1, names[i], 0, 0, 1, 0};
            // i + 1 is both the contact id and the last digit of its own number, so each own
            // number is unique while the set number repeats only within its set.
            phoneRows[2 * i] = new Object[]{i + 1, names[i], "+91 98110 1000" + (i + 1), 2, null};
            phoneRows[2 * i + 1] = new Object[]{i + 1, names[i], "+91 98110 2000" + sets[i], 3, null};
        }
        TestRows contacts = TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", new String[]{"_id", "display_name", "times_contacted", "last_time_contacted", "has_phone_number", "starred"}, contactRows)
                .put("data/phones", new String[]{"contact_id", "display_name", "data1", "data2", "photo_uri"}, phoneRows);
        PreferenceManager.setDefaultCountryCode("91");
        new ContactLoader(RuntimeEnvironment.getApplication()).fetchContacts(null);

        DuplicateCotactsActivity screen = Screens.openFromDrawer(R.id.nav_duplicates, DuplicateCotactsActivity.class);
        assertEquals(" (3)", text(screen.findViewById(R.id.txt_duplicatecontact_count)));
        // With groups present the empty-list note is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.noBlockedContact).getVisibility());
        RecyclerView groups = screen.findViewById(R.id.recyclerview_duplicatecontact);
        // Each group is named after its first member.
        assertEquals("[Asha R., C. Lin, Farah Ali]", groupNames(groups).toString());

        // Farah Ali unticked: the two others are merged into one contact, with no empty email row.
        View farah = layout(groups).getChildAt(2);
        // Unticking the first member of the third group leaves contacts 7 and 8 to be merged.
        layout(farah.findViewById(R.id.recyclerview_subcontact)).getChildAt(0).findViewById(R.id.itemCheckBox).performClick();
        farah.findViewById(R.id.txt_merge).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
        // The merged contact takes the name of the first ticked member and the deletes run from id
        // 8 to id 7. The shared number appears once, between the two own numbers, and nothing is
        // written for the unticked contact.
        assertEquals(Arrays.asList(
                "delete raw_contacts contact_id = ? [8]",
                "delete raw_contacts contact_id = ? [7]",
                "insert raw_contacts {account_name=null, account_type=null}",
                "insert data {data1=Fay Ali, mimetype=vnd.android.cursor.item/name, raw_contact_id=3}",
                "insert data {data1=9811010007, data2=2, mimetype=vnd.android.cursor.item/phone_v2, raw_contact_id=3}",
                "insert data {data1=9811020003, data2=3, mimetype=vnd.android.cursor.item/phone_v2, raw_contact_id=3}",
                "insert data {data1=9811010008, data2=2, mimetype=vnd.android.cursor.item/phone_v2, raw_contact_id=3}"),
                contacts.writes);
        // Reloaded, Farah Ali is ticked again and can be merged with the new contact.
        assertTrue(layout(groups).getChildAt(2).findViewById(R.id.txt_merge).isEnabled());

        // Each dismiss takes the group tapped, whatever was dismissed above it; none left shows the note.
        for (String expected : new String[]{"[C. Lin, Farah Ali]", "[Farah Ali]", "[]"}) {
            // Child 0 is tapped every time, so each pass must remove the head of the list and not
            // a group at a stale position.
            layout(groups).getChildAt(0).findViewById(R.id.txt_dismiss).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, groupNames(groups).toString());
            if (groups.getAdapter().getItemCount() > 0) {
                // Bound again, as a tick does, the first group still shows its own numbers.
                View last = layout(groups).getChildAt(groups.getChildCount() - 1);
                View box = layout(last.findViewById(R.id.recyclerview_subcontact)).getChildAt(0).findViewById(R.id.itemCheckBox);
                // Two clicks leave the tick as it was, so the only change is that the rows are
                // bound again.
                box.performClick();
                box.performClick();
                View first = layout(groups).getChildAt(0);
                // The first member row of the first group must carry that group's own name, not
                // the name of a group dismissed before it.
                assertEquals(text(first.findViewById(R.id.txt_main_name)),
                        text(layout(first.findViewById(R.id.recyclerview_subcontact)).getChildAt(0).findViewById(R.id.txt_name)));
            }
        }
        // With all three groups dismissed the empty-list note is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noBlockedContact).getVisibility());
    }

    @Test
    public void groupsAreListedByName() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Aaron and Abe share a second number; their own numbers are in no known series, so they
        // are stored after Bo and Cy.
        TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", new String[]{"_id", "display_name", "times_contacted", "last_time_contacted", "has_phone_number", "starred"},
                        new Object[]{1, "Aaron", 0, 0, 1, 0},
                        new Object[]{2, "Abe", 0, 0, 1, 0},
                        new Object[]{3, "Bo", 0, 0, 1, 0},
                        new Object[]{4, "Cy", 0, 0, 1, 0})
                .put("data/phones", new String[]{"contact_id", "display_name", "data1", "data2", "photo_uri"},
                        new Object[]{1, "Aaron", "+91 95555 00001", 2, null},
                        new Object[]{1, "Aaron", "+91 95555 00009", 3, null},
                        new Object[]{2, "Abe", "+91 95555 00002", 2, null},
                        new Object[]{2, "Abe", "+91 95555 00009", 3, null},
                        new Object[]{3, "Bo", "+91 98110 30001", 2, null},
                        new Object[]{4, "Cy", "+91 98110 30001", 2, null});
        PreferenceManager.setDefaultCountryCode("91");
        new ContactLoader(RuntimeEnvironment.getApplication()).fetchContacts(null);

        DuplicateCotactsActivity screen = Screens.openFromDrawer(R.id.nav_duplicates, DuplicateCotactsActivity.class);
        // Groups are listed by the name of their first member, so the group stored last comes
        // first.
        assertEquals("[Aaron, Bo]", groupNames(screen.findViewById(R.id.recyclerview_duplicatecontact)).toString());
    }

    /**
     * Lays out the list, then reads the main-name text of each child in order; only children that
     * fit the 1000 by 2000 box are read, which covers the few groups these tests make.
     */
    private static List<String> groupNames(RecyclerView groups) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < layout(groups).getChildCount(); i++) {
            names.add(text(groups.getChildAt(i).findViewById(R.id.txt_main_name)));
        }
        return names;
    }

    private static RecyclerView layout(View view) {
        RecyclerView recycler = (RecyclerView) view;
        // Measuring with zero specs leaves the size unspecified; the layout pass that follows
        // creates and places the children that getChildAt reads.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
