/*
 * Reads the device address book through the contacts content provider and turns each entry into
 * Contact objects. fetchContacts walks every contact and attaches organization, emails, account
 * and grouped numbers. setPhoneParts then splits the primary number into country code and national
 * number, and classifyContact looks that pair up through DatabaseHelper to file the contact into
 * matched, pending or other lists, which are saved as Gson JSON through PreferenceManager. Those
 * lists and seenNumbers are instance state that fetchContacts resets first, so the splitting and
 * classifying steps depend on that reset. loadContactList separately returns contacted,
 * non-starred contacts ranked by contact count, and the synchronized getEmails, getPhones and
 * getAddresses return labelled, de-duplicated detail rows for one contact id.
 */
package com.prisazo.find.number.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.prisazo.find.number.Model.ContactDetail;
import com.prisazo.find.number.Utils.ActionUtils;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.database.DatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactLoader {
    /**
     * Contacts whose code and number were not found by DatabaseHelper.findNumber, or whose lookup
     * failed, and whose number has 7 to 13 characters; fetchContacts saves this as the not-found
     * list.
     */
    private ArrayList<Contact> pendingContacts;
    /**
     * Catch-all for contacts kept out of the other two lists: unnamed contacts without numbers,
     * repeated numbers, numbers outside the length limits, and contacts already added once.
     */
    private ArrayList<Contact> otherContacts;

    /**
     * Overwritten by getPhones on every row it reads, so after a call they hold the last row's
     * number, name and photo URI; fetchContacts and loadContactList use locals of the same names
     * instead.
     */
    public String phone="";
    public String displayName="";
    public String photoUri="";

    /**
     * Contacts whose number matched a database row, or whose country code is empty, with a number
     * under 14 characters; sorted by name and saved by fetchContacts.
     */
    ArrayList<Contact> matchedContacts;
    /**
     * Digit-only forms of primary numbers already handled in the current fetchContacts run, e.g.
     * "+1 555-0100" and "1 5550100" both become "15550100", so the second contact skips the
     * lookup.
     */
    ArrayList<String> seenNumbers = new ArrayList<>();
    /**
     * Owned by this loader and opened again before each lookup in classifyContact.
     */
    private final DatabaseHelper dbHelper;
    /**
     * Gson reflection type for List<Contact>, the shape of the JSON lists that fetchContacts
     * writes to preferences.
     */
    Type listType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * Progress callbacks: onContactLoaded for each built contact with its cursor position and the
     * total, and onLoadComplete once the pass ends, including when the contacts query returns no
     * cursor.
     */
    public interface ContactLoadListener {
        public void onLoadComplete();

        /**
         * currentCount is the zero-based position in the contacts cursor, not a count of delivered
         * contacts, since skipped contacts still advance it.
         */
        public void onContactLoaded(Contact contact, int currentCount, int totalCount);
    }

    private final Context context;

    /**
     * The context is kept for every content-provider query this class makes, and also builds the
     * DatabaseHelper.
     */
    public ContactLoader(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Creates the lists that setPhoneParts and classifyContact add to, so it must run before them.
     * Each contact costs several queries (organization, phones, emails, raw contacts, numbers and
     * a database lookup), so the call blocks for the whole address book.
     */
    public void fetchContacts(ContactLoadListener listener) {
        // Run query
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // Fresh lists on each run, so results from an earlier call never mix with this one.
        matchedContacts = new ArrayList<>();
        seenNumbers=new ArrayList<>();
        pendingContacts=new ArrayList<>();
        otherContacts=new ArrayList<>();

        String sortType;

        // upper() makes the order case-insensitive, so "alice" sorts before "Bob".
        sortType = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";
        String selection = null;

        ContentResolver cr = context.getContentResolver();
        // A null projection returns every contact column; the ones read below are _ID,
        // DISPLAY_NAME, TIMES_CONTACTED, LAST_TIME_CONTACTED, HAS_PHONE_NUMBER and STARRED.
        Cursor cursor = cr.query(uri, null, selection, null, sortType);

        if (cursor != null) {
            if (cursor.getCount() != 0) {

                // Indexing by position rather than moveToNext lets i be passed to the listener as
                // progress.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    Contact contact;
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String timesContacted = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                    String lastContacted = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));

                    // Organization and title stay null when the contact has no organization row or
                    // the query throws; only the first row in sort-key order is used.
                    String org = null;
                    String title = null;
                    Cursor orgCursor = null;
                    try {
                        orgCursor = queryOrganization(context, id);
                        if (orgCursor != null) {
                            orgCursor.moveToFirst();
                            if (orgCursor.getCount() > 0) {
                                org = orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                                title = orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // Closed here because queryOrganization hands its open cursor to the
                        // caller.
                        if (orgCursor != null)
                            orgCursor.close();
                    }


                    long hasNumber = Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                    // Only contacts with neither a number nor a name take this branch; a contact
                    // that has a name but no number matches neither branch and is stored in no
                    // list.
                    if (hasNumber <= 0 && (name == null || name.equalsIgnoreCase(""))) {
                        // no phones attached and no name
                        contact = new Contact();
                        contact.setType(Contact.TYPE_UNNAMED);
                        contact.setName(name);
                        contact.setEmail(concatEmails(context, id));
                        contact.setId(id);
                        contact.setOrganization(org);
                        contact.setTitle(title);
                        setAccountInfo(context, contact, id);
                        otherContacts.add(contact);
                    }

                    // Contacts with phones get a full Contact built from their first phone row,
                    // then go through de-duplication and classification.
                    if (hasNumber > 0) {
                        Cursor phonesCursor = null;
                        String phone;
                        try {
                            // Only the first phone row of the contact becomes the primary number;
                            // addPhoneNumbers gathers all of them separately below.
                            phonesCursor = cr
                                    .query(phonesUri,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                    + " = ?",
                                            new String[]{id},
                                            "upper(" + ContactsContract.Contacts.DISPLAY_NAME
                                                    + ") ASC");
                            if (phonesCursor != null) {
                                // continue still runs the finally block, so the cursor is closed
                                // and the contact is dropped without a listener call.
                                if (phonesCursor.getCount() == 0)
                                    continue;
                                phonesCursor.moveToFirst();
                                // id and name are replaced with the phone row's values, which
                                // belong to the same contact because of the CONTACT_ID filter.
                                id = phonesCursor
                                        .getString(phonesCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                name = phonesCursor
                                        .getString(phonesCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                phone = phonesCursor
                                        .getString(phonesCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                // STARRED comes from the outer contacts cursor, not from the phone
                                // row.
                                int starredValue = cursor.getInt(cursor
                                        .getColumnIndex(ContactsContract.Contacts.STARRED));
                                boolean starred = starredValue != 0;
                                // This local shadows the public photoUri field, which is left
                                // unchanged; PHOTO_URI needs API 11, so older devices keep the
                                // empty string.
                                String photoUri = "";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    photoUri = phonesCursor
                                            .getString(phonesCursor
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                // A phone row with a null number produces no contact and no
                                // listener call.
                                if (phone != null) {

                                    String modifiedDateStr = ActionUtils.formatMillis(
                                            lastContacted, "MMM dd, yyyy hh:mm a");

                                    contact = new Contact();
                                    contact.setId(id);
                                    contact.setName(name);
                                    contact.setEmail(concatEmails(context, id));
                                    contact.setFormattedNumber(phone);
                                    contact.setStarred(starred);
                                    contact.setPhotoUri(photoUri);
                                    contact.setTimesContacted(timesContacted);
                                    contact.setLastContacted(modifiedDateStr);

                                    contact.setOrganization(org);
                                    contact.setTitle(title);

                                    // Failures while grouping the extra numbers are swallowed so
                                    // the contact is still classified on its primary number.
                                    try {
                                        addPhoneNumbers(context, contact, id);
                                    } catch (Exception ignored) {
                                    }

                                    Log.d("FetchContacts", "fastestContactRead: " + name);
                                    try {
                                        // Strips every non-digit so formatting differences do not
                                        // defeat de-duplication.
                                        String phoNo = contact.getFormattedNumber().replaceAll("[^0-9]", "");

                                        // The first contact with a given digit string is split and
                                        // classified; later ones go straight to otherContacts
                                        // without a database lookup.
                                        if (!seenNumbers.contains(phoNo)) {

                                            seenNumbers.add(phoNo);
                                            // setPhoneParts ends by calling classifyContact, so
                                            // this one call both splits the number and files the
                                            // contact.
                                            setPhoneParts(contact, phone);
                                        } else {
                                            otherContacts.add(contact);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    // Called for duplicates too, so the listener sees every
                                    // contact that had a usable phone row, whichever list it lands
                                    // in.
                                    if (listener != null)
                                        listener.onContactLoaded(contact, i, cursor.getCount());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (phonesCursor != null)
                                phonesCursor.close();
                        }
                    }

                }

                try {
                    // Sorts by name ignoring case; when either name is null the comparator returns
                    // -1, and any exception inside gives 0.
                    Collections.sort(matchedContacts, new Comparator<Contact>() {
                         public int compare(Contact p1, Contact p2) {
                            int result = 0;
                            try {
                                if (p1.getName() != null && p2.getName() != null)
                                    result = p1.getName().compareToIgnoreCase(p2.getName());
                                else
                                    result = -1;
                            } catch (java.lang.Exception ex) {
                                result = 0;
                            }
                            return result;
                        }
                    });
                } catch (Exception e) {

                }
                // Each list is stored as a Gson JSON string in its own preference: matched,
                // not-found and other contacts.
                PreferenceManager.setContactListData(new Gson().toJson(matchedContacts));
                PreferenceManager.setNotFoundContactListData(new Gson().toJson(pendingContacts));
                PreferenceManager.setOtherContactData(new Gson().toJson(otherContacts));

                // Marked synced only after all three lists are written.
                PreferenceManager.setContactSynced(true);
            } else {
                // An empty address book stores an empty matched list and still marks the sync
                // done; the other two lists are not rewritten. A null cursor skips both branches
                // and stores nothing.
                PreferenceManager.setContactListData(new Gson().toJson(matchedContacts));
                PreferenceManager.setContactSynced(true);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        // Reached after a null cursor as well as after a full pass.
        if (listener != null)
            listener.onLoadComplete();
    }

    /**
     * Splits a raw number into country code and national number, then hands the contact to
     * classifyContact. A number with a leading + is parsed by PhoneNumberUtil; otherwise the saved
     * default country code from PreferenceManager decides whether the leading digits are a prefix
     * to cut off.
     */
    private void setPhoneParts(Contact contact, String phone) {
        //to remove zero
        if (phone.startsWith("0")) {
            phone = phone.substring(1, phone.length());
        }
        //to remove  +0
        if (phone.startsWith("+0")) {
            phone = phone.substring(2, phone.length());
        }
        if (phone.startsWith("+")) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto;
            try {
                // With an empty region, only numbers that carry an explicit + country prefix can
                // be parsed.
                numberProto = phoneUtil.parse(phone.trim(), "");
                String countryCode = String.valueOf(numberProto.getCountryCode());
                String phoneNo = String.valueOf(numberProto.getNationalNumber()).replaceAll("[^0-9]", "");
                contact.setNumber(phoneNo);
                contact.setCountryCode(countryCode);
            } catch (NumberParseException e) {
                System.err
                        .println("NumberParseException was thrown: " + e.toString());
                contact.setNumber(phone);
                contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else {
            // check if number starts with selected country code..
            if (phone.startsWith(PreferenceManager.getDefaultCountryCode())) {
                phone = phone.replaceAll("[^0-9]", "");
                // For the listed default codes the prefix is cut only when the digit string is
                // longer than a threshold (10, 8, 5, 9 and 10 digits in order), so a short number
                // that merely begins with the code is kept whole. Example with default "91":
                // "919876543210" has 12 digits and gives code "91" and number "9876543210";
                // "9112345678" has 10 and is kept whole with code "91".
                if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                    if (phone.length() > 10) {
                        String myCode = phone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String myPhone = phone.substring(PreferenceManager.getDefaultCountryCode().length(), phone.length());

                        contact.setCountryCode(myCode);
                        contact.setNumber(myPhone);
                    } else {
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setNumber(phone);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                    if (phone.length() > 8) {
                        String myCode = phone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String myPhone = phone.substring(PreferenceManager.getDefaultCountryCode().length(), phone.length());
                        contact.setCountryCode(myCode);
                        contact.setNumber(myPhone);
                    } else {
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setNumber(phone);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                    if (phone.length() > 5) {
                        String myCode = phone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String myPhone = phone.substring(PreferenceManager.getDefaultCountryCode().length(), phone.length());
                        contact.setCountryCode(myCode);
                        contact.setNumber(myPhone);
                    } else {
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setNumber(phone);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                    if (phone.length() > 9) {
                        String myCode = phone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String myPhone = phone.substring(PreferenceManager.getDefaultCountryCode().length(), phone.length());
                        contact.setCountryCode(myCode);
                        contact.setNumber(myPhone);
                    } else {
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setNumber(phone);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                    if (phone.length() > 10) {
                        String myCode = phone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String myPhone = phone.substring(PreferenceManager.getDefaultCountryCode().length(), phone.length());
                        contact.setCountryCode(myCode);
                        contact.setNumber(myPhone);
                    } else {
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setNumber(phone);
                    }
                } else {
                    String myCode = phone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String myPhone = phone.substring(PreferenceManager.getDefaultCountryCode().length(), phone.length());
                    contact.setCountryCode(myCode);
                    contact.setNumber(myPhone);
                }
            } else {
                // Numbers that do not start with the default code keep all their digits and get
                // the default code.
                phone = phone.replaceAll("[^0-9]", "");
                contact.setNumber(phone);
                contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        }
        classifyContact(contact);
    }

    /**
     * Routes a contact into matchedContacts, pendingContacts or otherContacts. An empty country
     * code skips the lookup; otherwise DatabaseHelper.findNumber is queried with the code as an
     * int and the national number. Membership uses contains, so Contact's equals decides repeats,
     * and limits are on the number string: matched needs under 14 characters, pending needs 7 to
     * 13.
     */
    private void classifyContact(Contact contact) {
        // An empty code leaves nothing to look up, so the contact is treated as matched if its
        // number is short enough.
        if (!contact.getCountryCode().equals("")) {
            Cursor cursor = null;
            try {
                dbHelper.open();
                // A failing open, a failing query or a non-numeric code leaves cursor null, which
                // is handled below as not found.
                cursor = dbHelper.findNumber(Integer.parseInt(contact.getCountryCode()), contact.getNumber());

            } catch (Exception ignored) {
            }
            if (cursor != null) {
                // A non-null cursor with zero rows adds the contact to no list.
                if (cursor.getCount() > 0) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                // A null first column marks a not-found row; any other value means
                                // the number was found, and columns 2, 4 and 5 supply city,
                                // country and state.
                                if (cursor.getString(0) == null) {
                                    Log.d("coursour", "Not Found" + cursor.getCount() + " --------" + contact.getName() + "------------" + contact.getCountryCode() + "---" + contact.getNumber() + "--------");

                                    // When several rows come back, the first one adds the contact
                                    // and each later row with the same outcome finds it already
                                    // present and adds it to otherContacts as well.
                                    if (!pendingContacts.contains(contact)) {
                                        // check if no is valid
                                        if (contact.getNumber().length() > 6 && contact.getNumber().length() < 14)
                                            pendingContacts.add(contact);
                                        else {
                                            otherContacts.add(contact);
                                        }
                                    } else {
                                        otherContacts.add(contact);
                                    }
                                } else {
                                    // City, country and state are overwritten by each found row,
                                    // so the last row's values remain.
                                    contact.setCountry(cursor.getString(4));
                                    contact.setCity(cursor.getString(2));
                                    contact.setState(cursor.getString(5));
                                    Log.d("coursour", "Found" + cursor.getCount() + " --------" + contact.getName() + "------------" + contact.getCountryCode() + "---" + contact.getNumber() + "--------" + cursor.getString(4));
                                    // A found contact is matched only under 14 characters; the
                                    // lower bound of the pending rule does not apply here.
                                    if (!matchedContacts.contains(contact)) {
                                        // check if no is valid
                                        if (contact.getNumber().length() < 14)
                                            matchedContacts.add(contact);
                                        else {
                                            otherContacts.add(contact);
                                        }
                                    } else {
                                        otherContacts.add(contact);
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                // Same pending rule as a not-found row: 7 to 13 characters, else otherContacts,
                // e.g. a 5-digit number goes to otherContacts.
                if (!pendingContacts.contains(contact)) {
                    // check if no is valid
                    if (contact.getNumber().length() > 6 && contact.getNumber().length() < 14)
                        pendingContacts.add(contact);
                    else {
                        otherContacts.add(contact);
                    }
                } else {
                    otherContacts.add(contact);
                }
            }
        } else {
            // With no country code only the 14-character upper limit applies, so even a very short
            // number can be matched.
            if (!matchedContacts.contains(contact)) {
                // check if no is valid
                if (contact.getNumber().length() < 14)
                    matchedContacts.add(contact);
                else {
                    otherContacts.add(contact);
                }
            } else {
                otherContacts.add(contact);
            }
        }
    }

    /**
     * Builds a list of contacted, non-starred contacts ranked by how often they were contacted. A
     * contact qualifies only if it has a number and is either starred or has a positive
     * TIMES_CONTACTED with a non-null formatted last-contacted value; starred ones are passed to
     * the listener but left out of the returned list. Unlike fetchContacts it touches none of the
     * shared lists or preferences.
     */
    public ArrayList<Contact> loadContactList(ContactLoadListener listener) {
        // Run query
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        ArrayList<Contact> loadedContacts = new ArrayList<>();

        String sortType;

        sortType = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";

        String selection = null;

        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(uri, null, selection, null, sortType);

            if (cursor != null) {
                // The early return still passes through finally, which closes the cursor and calls
                // onLoadComplete.
                if (cursor.getCount() == 0)
                    return loadedContacts;
                else {

                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        Contact contact;
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String timesContacted = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                        String lastContacted = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));

                        long hasNumber = Long.parseLong(cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                        if (hasNumber > 0) {
                            Cursor phonesCursor = null;
                            String phone;
                            try {
                                int starredValue = cursor.getInt(cursor
                                        .getColumnIndex(ContactsContract.Contacts.STARRED));
                                boolean starred = starredValue != 0;
                                String modifiedDateStr = ActionUtils.formatMillis(
                                        lastContacted, "MMM dd, yyyy hh:mm a");
                                // A null or non-numeric count throws here and the inner catch
                                // skips only this contact.
                                int contactedCount = Integer.parseInt(timesContacted);

                                // A starred contact qualifies even if it was never contacted.
                                if ((starred) || (contactedCount > 0 && modifiedDateStr != null)) {
                                    // show contact if it is starred or if we have already contacted that person
                                    phonesCursor = cr
                                            .query(phonesUri,
                                                    null,
                                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                            + " = ?",
                                                    new String[]{id},
                                                    "upper(" + ContactsContract.Contacts.DISPLAY_NAME
                                                            + ") ASC");
                                    if (phonesCursor != null) {
                                        // As in fetchContacts, a contact with no phone rows is
                                        // skipped and finally closes its cursor.
                                        if (phonesCursor.getCount() == 0)
                                            continue;
                                        phonesCursor.moveToFirst();
                                        id = phonesCursor
                                                .getString(phonesCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        name = phonesCursor
                                                .getString(phonesCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        phone = phonesCursor
                                                .getString(phonesCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                        String photoUri = "";
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                            photoUri = phonesCursor
                                                    .getString(phonesCursor
                                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                                        contact = new Contact();
                                        contact.setId(id);
                                        contact.setName(name);

                                        contact.setFormattedNumber(phone);
                                        contact.setStarred(starred);
                                        contact.setPhotoUri(photoUri);
                                        contact.setTimesContacted(timesContacted);
                                        contact.setLastContacted(modifiedDateStr);
                                        // The type records starred versus normal for the listener;
                                        // the returned list only ever receives TYPE_NORMAL
                                        // contacts.
                                        if (starred)
                                            contact.setType(Contact.TYPE_STARRED);
                                        else contact.setType(Contact.TYPE_NORMAL);
                                        if (listener != null)
                                            listener.onContactLoaded(contact, i, cursor.getCount());
                                        if (!starred)
                                            loadedContacts.add(contact);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (phonesCursor != null)
                                    phonesCursor.close();
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // finally runs before the sort below, so onLoadComplete fires before the returned list
            // is ordered.
            if (cursor != null) {
                cursor.close();
            }
            if (listener != null)
                listener.onLoadComplete();
        }

        // Highest TIMES_CONTACTED first; every contact in the list already had a count that
        // parsed, since failures were skipped above.
        Collections.sort(loadedContacts, new RankComparator());
        return loadedContacts;
    }

    /**
     * Returns one ContactDetail per distinct address and type pair for a contact id, labelled from
     * the Email type. The key is the address text joined to the type number, so one address stored
     * under two types gives two entries while a repeated row of the same type is dropped.
     */
    public synchronized ArrayList<ContactDetail> getEmails(String id) {
        Cursor cursor = null;
        ArrayList<ContactDetail> result = new ArrayList<>();
        Map<String, Integer> temp = new HashMap<>();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE
        };
        try {
            cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, "contact_id=?", new String[]{id}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // "data1" and "data2" are the column names behind Email.DATA and Email.TYPE in
                    // the projection above.
                    int emailColumn = cursor.getColumnIndex("data1");
                    int typeColumn = cursor.getColumnIndex("data2");

                    while (!cursor.isAfterLast()) {
                        String email = cursor.getString(emailColumn);
                        int rowType = cursor.getInt(typeColumn);
                        if (email != null && !TextUtils.isEmpty(email)) {
                            if (!temp.containsKey(email + rowType)) {
                                // Types outside the listed cases keep the "Mobile" label;
                                // TYPE_MOBILE is the last case, so it needs no break.
                                String label = "Mobile";
                                switch (rowType) {
                                    case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                                        label = "Custom";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                        label = "Home";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                        label = "Work";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                        label = "Other";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                        label = "Mobile";
                                }
                                result.add(new ContactDetail(email, rowType, label));
                                temp.put(email + rowType, rowType);
                            }
                        }

                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        } catch (Exception e2) {
            // On any failure the details collected so far are still returned.
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Works like getEmails but on phone rows, returning distinct number and type pairs with phone
     * labels. As a side effect each row overwrites the public phone, displayName and photoUri
     * fields, so afterwards they hold the last row's values; synchronized keeps two calls from
     * interleaving those writes.
     */
    public synchronized ArrayList<ContactDetail> getPhones(String id) {
        Cursor cursor = null;
        ArrayList<ContactDetail> result = new ArrayList<>();
        Map<String, Integer> temp = new HashMap<>();
        temp.clear();
        try {
            cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
            // A null cursor throws here and the catch returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    phone = "";
                    displayName = "";
                    photoUri = "";
                    phone = cursor.getString(cursor.getColumnIndex("data1"));
                    int type = cursor.getInt(cursor.getColumnIndex("data2"));
                    displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // "photo_uri" is the Phone.PHOTO_URI column, available from API 11.
                        photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    } else {
                        photoUri = "";
                    }

                    if (phone != null && !TextUtils.isEmpty(phone)) {
                        if (!temp.containsKey(phone + type)) {
                            // Phone types not named in the switch fall back to "Mobile".
                            String label = "Mobile";
                            switch (type) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                    label = "Custom";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    label = "Home";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    label = "Mobile";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    label = "Work";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                    label = "Work Fax";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                    label = "Home Fax";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                    label = "Pager";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                    label = "Other";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                    label = "Main";
                                    break;
                            }
                            result.add(new ContactDetail(phone, type, label));
                            temp.put(phone + type, type);
                        }
                    }

                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the distinct formatted postal addresses of a contact with Home, Work, Custom or
     * Other labels, de-duplicated on address text plus type; a failure returns what was gathered
     * so far.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String contactId) {

        Cursor cursor = null;
        ArrayList<ContactDetail> result = new ArrayList<>();
        Map<String, Integer> temp = new HashMap<>();
        temp.clear();
        try {
            cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, "contact_id=?", new String[]{contactId}, null);

            // moveToNext on a fresh cursor moves to the first row, so no moveToFirst is needed; a
            // null cursor throws and an empty list is returned.
            while (cursor.moveToNext()) {
                // "data1" is StructuredPostal.FORMATTED_ADDRESS, the whole address.
                String address = cursor.getString(cursor.getColumnIndex("data1"));
                int type = cursor.getInt(cursor.getColumnIndex("data2"));
                if (address != null && !TextUtils.isEmpty(address)) {
                    if (!temp.containsKey(address + type)) {
                        // "Other" is also the fallback for types not named in the switch.
                        String label = "Other";
                        switch (type) {
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                                label = "Custom";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                                label = "Home";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                                label = "Work";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                                label = "Other";
                        }
                        result.add(new ContactDetail(address, type, label));
                        temp.put(address + type, type);
                    }
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Copies the account name and type of the first raw contact found for the contact id; a
     * contact merged from several accounts reports only that first one, and with no rows the
     * contact is left unchanged.
     */
    public void setAccountInfo(Context aContext, Contact contact, String contactId) {
        Cursor accountCursor = null;
        try {
            ContentResolver resolver = aContext.getContentResolver();
            String[] projection = new String[]{"account_name", "account_type"};
            accountCursor = resolver.query(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                    projection,
                    "contact_id=?", new String[]{contactId}, null);
            if (accountCursor != null && accountCursor.getCount() > 0) {
                accountCursor.moveToFirst();
                contact.setAccountName(accountCursor.getString(accountCursor.getColumnIndex("account_name")));
                contact.setAccountType(accountCursor.getString(accountCursor.getColumnIndex("account_type")));
                accountCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (accountCursor != null) {
                accountCursor.close();
            }
        }
    }

    public String concatEmails(Context context, String id) {
        Cursor cursor = null;
        String result = "";
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE
        };
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, "contact_id=?", new String[]{id}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int emailColumn = cursor.getColumnIndex("data1");

                    while (!cursor.isAfterLast()) {
                        result += cursor.getString(emailColumn);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e2) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Groups all numbers of a contact by Phone.TYPE in the contact's numbersByType map, creating
     * the map on the contact if it has none. Each number becomes its national digits when
     * PhoneNumberUtil parses it with no region, otherwise all its digits. Nothing is
     * de-duplicated: two rows of one type add two entries.
     */
    public void addPhoneNumbers(Context context, Contact aContactItem, String passedContactID) {

        Cursor phoneCursor = null;
        try {
            phoneCursor = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = ?",
                            new String[]{passedContactID}, null);
            if (phoneCursor.moveToFirst()) {
                do {
                    String phoneNumber = phoneCursor
                            .getString(phoneCursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int numberType = phoneCursor
                            .getInt(phoneCursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                    Phonenumber.PhoneNumber numberProto;
                    try {
                        numberProto = phoneUtil.parse(phoneNumber.trim(), "");
                        phoneNumber = String.valueOf(numberProto.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        phoneNumber = (phoneNumber.replaceAll("[^0-9]", ""));
                    }

                    // Appends to the existing list for this type; a null list stored under the key
                    // is replaced by a new one.
                    if (aContactItem.getNumbersByType() != null && aContactItem.getNumbersByType().containsKey(numberType)) {
                        ArrayList<String> numbers = aContactItem.getNumbersByType().get(numberType);
                        if (numbers == null) {
                            numbers = new ArrayList<>();
                        }
                        numbers.add(phoneNumber);
                        aContactItem.getNumbersByType().put(numberType, numbers);
                    } else {
                        // First number of a new type: reuses the contact's map if it has one,
                        // otherwise creates one, and stores a one-element list.
                        HashMap<Integer, ArrayList<String>> numbers = aContactItem.getNumbersByType() != null ? aContactItem.getNumbersByType() : new HashMap<Integer, ArrayList<String>>();
                        ArrayList<String> elements = new ArrayList<>();
                        elements.add(phoneNumber);
                        numbers.put(numberType, elements);
                        aContactItem.setNumbersByType(numbers);

                    }
                } while (phoneCursor.moveToNext());
            }
        } catch (Exception e) {
            if (phoneCursor != null)
                phoneCursor.close();
        } finally {
            if (phoneCursor != null)
                phoneCursor.close();
        }
    }

    /**
     * Returns an open cursor over the contact's organization data rows (company in DATA, plus
     * TITLE), ordered by the primary sort key; the caller must close it, as fetchContacts does.
     */
    public Cursor queryOrganization(Context context, String contactId) {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String whereOrgName = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] orgWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Organization.DATA, ContactsContract.CommonDataKinds.Organization.TITLE};
        String order = ContactsContract.Data.SORT_KEY_PRIMARY;

        return context.getContentResolver().query(uri, projection, whereOrgName, orgWhereParams, order);
    }

    /**
     * Orders contacts by TIMES_CONTACTED from highest to lowest, e.g. counts 5 and 2 compare as -1
     * so 5 comes first. The raw Comparator casts each argument to Contact, and if either is null
     * the result is -1.
     */
    public class RankComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareRank((Contact) o1, (Contact) o2);
        }

        public int compareRank(Contact p1, Contact p2) {
            int result = -1;
            if (p1 != null && p2 != null) {
                // Each count must be a numeric string, which loadContactList ensures by only
                // adding contacts whose count already parsed.
                int num1 = Integer.parseInt(p1.getTimesContacted());
                int num2 = Integer.parseInt(p2.getTimesContacted());

                if (num1 > num2) {
                    result = -1;
                } else if (num1 < num2) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
            return result;
        }
    }
}
