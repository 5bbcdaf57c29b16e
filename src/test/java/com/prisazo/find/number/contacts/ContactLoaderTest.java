/*
 * Checks ContactLoader.fetchContacts against TestRows serving a contacts table and a phones table
 * keyed by contact_id, with 91 as the default country code. Each contact is filed into one of
 * three JSON lists in PreferenceManager: matched against the number series, pending, or other. The
 * sync flag is then set.
 */
package com.prisazo.find.number.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisazo.find.number.TestRows;
import com.prisazo.find.number.Utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {

    @Test
    public void contactsAreFiledAsMatchedPendingOrOtherAndSaved() {
        // Rows 3 and 4 have has_phone_number 0 and no phones row.
        String[] contactColumns = {"_id", "display_name", "times_contacted", "last_time_contacted", "has_phone_number", "starred"};
        String[] phoneColumns = {"contact_id", "display_name", "data1", "data2", "photo_uri"};
        TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", contactColumns,
                        new Object[]{1, "Asha", 0, 0, 1, 0},
                        new Object[]{2, "Bala", 0, 0, 1, 0},
                        new Object[]{3, "", 0, 0, 0, 0},
                        new Object[]{4, "Chitra", 0, 0, 0, 0},
                        new Object[]{5, "Dev", 0, 0, 1, 0},
                        new Object[]{6, "Esha", 0, 0, 1, 0})
                .put("data/phones", phoneColumns,
                        new Object[]{1, "Asha", "+91 98110 12345", 2, null},
                        new Object[]{2, "Bala", "09999912345", 2, null},
                        new Object[]{5, "Dev", "+919811012345", 2, null},
                        new Object[]{6, "Esha", "12345", 2, null});
        // Numbers without a + are read under this code, so Bala's 09999912345 loses its 0 and is
        // stored as 9999912345.
        PreferenceManager.setDefaultCountryCode("91");

        new ContactLoader(RuntimeEnvironment.getApplication()).fetchContacts(null);

        // In the number series: 98110 is Delhi. Not in it, but of a valid length: pending.
        List<Contact> matched = read(PreferenceManager.getContactListData());
        // Asha's "+91 98110 12345" is split into code 91 and national number 9811012345, and its
        // 98110 series gives India and Delhi.
        assertEquals(1, matched.size());
        assertEquals("Asha", matched.get(0).getName());
        assertEquals("91", matched.get(0).getCountryCode());
        assertEquals("9811012345", matched.get(0).getNumber());
        assertEquals("India", matched.get(0).getCountry());
        assertEquals("Delhi", matched.get(0).getState());
        List<Contact> pending = read(PreferenceManager.getNotFoundContactListData());
        assertEquals(1, pending.size());
        assertEquals("9999912345", pending.get(0).getNumber());
        // Other: no name and no number, the same number again, a number too short. A named contact
        // without a number is in no list.
        assertEquals("[, Dev, Esha]", names(read(PreferenceManager.getOtherContactData())));
        // The flag is read after the lists are saved, in the same call.
        assertTrue(PreferenceManager.isContactSynced());
    }

    /**
     * A TypeToken is needed because the list's element type is erased at runtime.
     */
    private static List<Contact> read(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Contact>>() {
        }.getType());
    }

    /**
     * Lists names in stored order, so the empty name of contact 3 shows as a blank before Dev.
     */
    private static String names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.getName());
        }
        return names.toString();
    }
}
