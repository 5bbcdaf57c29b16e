/*
 * Resolves a phone number to a contact's display name through the contacts provider's phone-lookup
 * filter. It returns the first match's name, or null when nothing matches, no cursor comes back,
 * or the query throws (for example a SecurityException without contacts permission).
 */
package com.prisazo.find.number.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Find the contact name from here
 */
public class ContactNameLookup {

    public static String lookupContactName(Context context, String number) {
        String name = null;

        try {

            // Uri.encode keeps characters such as '+' or '#' in the number from breaking the
            // appended path segment.
            Cursor c = context.getContentResolver().query
                    (Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                c.close();
            }

        } catch (Exception e) {
        }
        return name;
    }
}
