/*
 * Shows the contacts of one backup file and writes the ticked ones back into the device's
 * contacts. onCreate takes the file name and backup time from the intent and sets the time as the
 * toolbar subtitle. initViews then parses the file on the main thread with readBackup and hands
 * the list to RestoreContactsAdapter. getSelectedContacts reads the ticks back from that list
 * through isVerified. The Restore button passes the ticked contacts to restoreContacts, which
 * builds ContentProviderOperation batches and finishes the screen on success.
 */
package com.prisazo.find.number.BackupContacts;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.find.number.BackupContacts.adapter.RestoreContactsAdapter;
import com.prisazo.find.number.Model.ContactMetadata;
import com.prisazo.find.number.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the contacts of one vCard backup written by BackupContacts and restores the ticked ones
 * into the contacts provider. Each vCard becomes a ContactMetadata the way RestoreContactsAdapter
 * shows it: simName = FN, name = given name, location = family name, tags = mobile and other
 * numbers, phoneNumbers = work numbers, emails = home numbers, time = the email address,
 * verified = ticked.
 */
public class BackupRestoreActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView noContactsText;
    private Button restoreButton;
    private RestoreContactsAdapter adapter;
    /**
     * The list shown in the screen; its verified flags are the selection.
     */
    private ArrayList<ContactMetadata> contacts;
    private Toolbar toolbar;
    /**
     * Both come from the intent; fileName is resolved relative to the app's external files folder.
     */
    private String fileName, backupTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);

        // A missing fileName extra leaves fileName null, and the screen then shows only the empty
        // message.
        fileName = getIntent().getStringExtra("fileName");
        backupTime = getIntent().getStringExtra("backupTime");

        initToolbar();
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.restoreRecyclerView);
        noContactsText = findViewById(R.id.txtNoContacts);
        restoreButton = findViewById(R.id.btnRestore);
        recyclerView.setLayoutManager(new LinearLayoutManager(BackupRestoreActivity.this));

        // BackupContacts writes the file into the app's external files folder.
        contacts = fileName != null ? readBackup(new File(getExternalFilesDir(null), fileName)) : new ArrayList<ContactMetadata>();

        // With nothing read, whether from a missing extra, a missing file or a file with no
        // complete vCard, only the empty message shows.
        if (contacts.size() > 0) {
            noContactsText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noContactsText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // Passes the contacts list that getSelectedContacts later scans.
        adapter = new RestoreContactsAdapter(this, contacts);
        recyclerView.setAdapter(adapter);

        // Restore is enabled while at least one contact is ticked.
        RestoreContactsAdapter.setChangeListener(new RestoreContactsAdapter.ContactChangeListener() {
            @Override
            public void onChanged() {
                // Each change rescans every contact, so the button state follows the current
                // ticks.
                restoreButton.setEnabled(getSelectedContacts().size() > 0);
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is taken at tap time, so it holds exactly the contacts ticked
                // then.
                restoreContacts(getSelectedContacts());
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("Restore contacts");
        getSupportActionBar().setSubtitle(backupTime);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns the ticked contacts in file order; an empty result means nothing is ticked.
     */
    private ArrayList<ContactMetadata> getSelectedContacts() {
        ArrayList<ContactMetadata> selected = new ArrayList<>();
        for (ContactMetadata contact : contacts) {
            if (contact.isVerified())
                selected.add(contact);
        }
        return selected;
    }

    /**
     * Reads the vCard lines BackupContacts writes: N (family;given;middle;;), FN, TEL with a
     * home, mobile, work or other (restored as mobile) type and a "tel:" value, and EMAIL. A
     * missing or unreadable file gives the contacts read so far.
     */
    private ArrayList<ContactMetadata> readBackup(File file) {
        ArrayList<ContactMetadata> list = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            ContactMetadata contact = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon, such as blank lines, carry no field and are skipped.
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                // Only the key part is upper-cased, so "tel;type=work" matches like
                // "TEL;TYPE=WORK" while values keep their case; the key still carries its
                // parameters.
                String key = line.substring(0, colon).toUpperCase(Locale.US);
                String value = line.substring(colon + 1);

                // A BEGIN opens a new contact; one that was still open is dropped without being
                // added.
                if (key.equals("BEGIN")) {
                    contact = new ContactMetadata();
                    contact.setTags(new ArrayList<String>());
                    contact.setPhoneNumbers(new ArrayList<String>());
                    contact.setEmails(new ArrayList<String>());
                } else if (contact == null) {
                    continue;
                } else if (key.equals("END")) {
                    // Only a contact closed by END is kept; one still open when the file ends is
                    // lost.
                    list.add(contact);
                    contact = null;
                } else if (key.equals("N")) {
                    // The -1 limit keeps empty fields: "Doe;John;;;" gives location "Doe" and name
                    // "John", and a bare "Doe" gives an empty name.
                    String[] parts = value.split(";", -1);
                    contact.setLocation(parts[0]);
                    contact.setName(parts.length > 1 ? parts[1] : "");
                } else if (key.equals("FN")) {
                    contact.setSimName(value);
                } else if (key.startsWith("TEL")) {
                    // Both "tel:+15550100" and "+15550100" give the number "+15550100".
                    String number = value.startsWith("tel:") ? value.substring(4) : value;
                    // The checks run in this order, so a key holding both TYPE=MOBILE and
                    // TYPE=WORK files the number as mobile; a key with none of the three types
                    // also lands in tags.
                    if (key.contains("TYPE=MOBILE"))
                        contact.getTags().add(number);
                    else if (key.contains("TYPE=WORK"))
                        contact.getPhoneNumbers().add(number);
                    else if (key.contains("TYPE=HOME"))
                        contact.getEmails().add(number);
                    else
                        contact.getTags().add(number);
                } else if (key.equals("EMAIL")) {
                    // The key must be exactly EMAIL, so email lines with parameters are skipped,
                    // and a later EMAIL line overwrites an earlier one.
                    contact.setTime(value);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Inserts each contact as a new raw contact with its name, its numbers under their types and
     * its email, then closes the screen. The provider takes at most a few hundred operations per
     * batch, so the batch is sent whenever it grows past 400.
     */
    private void restoreContacts(ArrayList<ContactMetadata> selected) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        try {
            for (ContactMetadata contact : selected) {
                // This is the index the raw contact insert will have in ops; the data rows below
                // point to it by back reference, so it must be read before the add. Because ops is
                // cleared only between contacts, all of one contact's rows share a batch with its
                // raw contact.
                int rawContactIndex = ops.size();
                // Null account type and name make a local contact that is not tied to a sync
                // account.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());

                String displayName = contact.getSimName() != null ? contact.getSimName().trim() : "";
                // The name row is written only when some name part is present; trim applies to the
                // display name only.
                if (displayName.length() > 0 || !TextUtils.isEmpty(contact.getName()) || !TextUtils.isEmpty(contact.getLocation())) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getName())
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getLocation())
                            .build());
                }

                // These three calls reverse the field mapping readBackup used: tags as mobile,
                // phoneNumbers as work, emails as home.
                addPhones(ops, rawContactIndex, contact.getTags(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                addPhones(ops, rawContactIndex, contact.getPhoneNumbers(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                addPhones(ops, rawContactIndex, contact.getEmails(), ContactsContract.CommonDataKinds.Phone.TYPE_HOME);

                // The email is kept in time and is written with type other.
                if (!TextUtils.isEmpty(contact.getTime())) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, contact.getTime())
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
                            .build());
                }

                // The check runs after a whole contact: at 398 ops, a contact adding 5 more sends
                // a batch of 403.
                if (ops.size() > 400) {
                    getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    ops.clear();
                }
            }
            // Sends what is left after the loop; nothing is sent for an empty selection.
            if (ops.size() > 0)
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            // On failure the screen stays open, and contacts in batches already applied stay in
            // the provider.
            e.printStackTrace();
            Toast.makeText(BackupRestoreActivity.this, "Could not restore contacts.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The count is the number of contacts selected, not a count read back from the provider.
        Toast.makeText(BackupRestoreActivity.this, selected.size() + " contacts restored.", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * A null list adds nothing; each number becomes one phone row of the given type, linked by
     * back reference to the raw contact insert at rawContactIndex.
     */
    private void addPhones(ArrayList<ContentProviderOperation> ops, int rawContactIndex, ArrayList<String> numbers, int type) {
        if (numbers == null)
            return;
        for (String number : numbers) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                    .build());
        }
    }
}
