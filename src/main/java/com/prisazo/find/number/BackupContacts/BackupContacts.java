/*
 * Backs up the device contacts to a vCard file and records the backup. Tapping the backup image
 * switches to a progress layout, sets backingUp and calls startBackup. startBackup queries all
 * contacts on the UI thread, opens a FileWriter and hands both to a worker thread. For each
 * contact the worker looks up name parts, phone numbers and one email and writes a vCard 4.0
 * entry. It then records a ContactSummary in BackupPreferences and returns to the UI thread to
 * restore the layout and open MyBackupActivity. The backingUp flag is shared by the tap handler,
 * the worker's UI callbacks and onBackPressed.
 */
package com.prisazo.find.number.BackupContacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.find.number.R;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.storage.BackupPreferences;
import com.prisazo.find.number.Model.ContactSummary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class BackupContacts extends AppCompatActivity {
    TextView backupInfoText;
    TextView contactNameText;
    TextView backupNowText;
    TextView infoText;
    ImageView backupImage;
    ProgressBar progressBar;
    /**
     * True from the tap until the backup ends. It is read on the UI thread to ignore further taps
     * and to guard the back key.
     */
    boolean backingUp;
    RelativeLayout backupLayout;
    LinearLayout progressLayout;
    private TextView latestBackupText;
    private Toolbar toolbar;
    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_contacts);
        setupToolbar();
        latestBackupText = findViewById(R.id.txtLatestBackup);
        // Stored as a millisecond timestamp string. Null means no backup has been made yet, so the
        // line is hidden.
        String latestBackupTime = BackupPreferences.getInstance(this).getLatestBackupTime();
        if (latestBackupTime == null) {
            latestBackupText.setVisibility(View.GONE);
        } else {
            latestBackupText.setVisibility(View.VISIBLE);
            latestBackupText.setText("Latest Backup : " + formatTimeAgo(latestBackupTime));
        }
        initViews();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackupContacts.this.setResult(RESULT_OK);
                BackupContacts.this.finish();
            }
        });
    }

    /**
     * Turns a stored millisecond timestamp into the largest whole unit of time passed. For
     * example, 90,000,000 ms ago gives 90,000 s, 1,500 min, 25 h and 1 day, so "1 day ago". A
     * timestamp in the future gives negative values and falls through to "a moment ago". A
     * non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    private String formatTimeAgo(String latestBackupTime) {
        long startTime = Long.parseLong(latestBackupTime);
        long endTime = System.currentTimeMillis();
        // Integer division truncates at each step, so 119 seconds count as 1 minute and give "1
        // minute ago".
        long elapsedSeconds = (endTime - startTime) / 1000;
        long elapsedMinutes = elapsedSeconds / 60;
        long elapsedHours = elapsedMinutes / 60;
        long elapsedDays = elapsedHours / 24;

        if (elapsedDays > 0) {
            return elapsedDays > 1 ? elapsedDays + " days ago" : elapsedDays + " day ago";
        } else if (elapsedHours > 0) {
            return elapsedHours > 1 ? elapsedHours + " hours ago" : elapsedHours + " hour ago";
        } else if (elapsedMinutes > 0) {
            return elapsedMinutes > 1 ? elapsedMinutes + " minutes ago" : elapsedMinutes + " minute ago";
        } else if (elapsedSeconds > 0) {
            return elapsedSeconds > 1 ? elapsedSeconds + " seconds ago" : elapsedSeconds + " second ago";
        } else {
            return "a moment ago";
        }
    }

    private void initViews() {
        adsManager = AdsManager.getInstance(this);
        backupImage = findViewById(R.id.imgBackup);
        backupInfoText = findViewById(R.id.txtBackupContactInfo);
        contactNameText = findViewById(R.id.txtContactName);
        backupNowText = findViewById(R.id.txtBackupNow);
        infoText = findViewById(R.id.txtInfo);
        progressBar = findViewById(R.id.progressBar);
        backupLayout = findViewById(R.id.myBackupLayout);
        progressLayout = findViewById(R.id.backupProgressLinear);

        // The screen starts on the idle layout. The tap handler and every end path switch between
        // these two layouts.
        backupLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        backupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before startBackup. It is cleared in the completion runnable
                // on the UI thread, or at once when there are no contacts or the backup can't
                // start.
                if (!backingUp) {
                    backupLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    backupNowText.setText("Backing up...");
                    try {
                        backingUp = true;
                        startBackup();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showBackupFailed();
                    }
                }
            }
        });

        // Tapping the idle layout opens the list of backups without starting a new one.
        backupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BackupContacts.this, MyBackupActivity.class);
                BackupContacts.this.startActivity(intent);
            }
        });
    }

    /**
     * Runs on the UI thread until the worker starts. With no contacts it closes the cursor and
     * restores the idle layout at once. Otherwise it names the file after
     * System.currentTimeMillis() with a .vcf extension in the app's external files directory. The
     * writer is opened here, so a failure to create it throws IOException back to the tap handler.
     * The worker then owns the cursor and the writer and closes both.
     */
    public void startBackup() throws IOException {
        final Cursor contactsCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (contactsCursor.moveToFirst()) {
            final int idIndex = contactsCursor.getColumnIndex("_id");
            final int nameIndex = contactsCursor.getColumnIndex("display_name");
            final String fileName = String.valueOf(System.currentTimeMillis());
            final File backupFile = new File(getExternalFilesDir(null), fileName + ".vcf");
            backupFile.setReadable(true);
            final FileWriter writer = new FileWriter(backupFile);
            // Count of every contact row, including rows skipped later. It is the denominator of
            // the progress and the count saved in the summary.
            final int totalContacts = contactsCursor.getCount();
            // Writes every contact as a vCard entry on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Rows are visited by index on the worker, and the cursor's count is read
                        // again on each pass.
                        for (int i = 0; i < contactsCursor.getCount(); i++) {
                            contactsCursor.moveToPosition(i);
                            String contactId = contactsCursor.getString(idIndex);
                            String displayName = contactsCursor.getString(nameIndex);
                            String givenName = "";
                            String familyName = "";
                            String middleName;

                            // Structured name parts of the contact
                            Cursor nameCursor = null;
                            try {
                                // Fetches the contact's structured name row, sorted by data2, and
                                // reads only its first row. Columns data2, data3 and data5 hold
                                // the given, family and middle names.
                                nameCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                        "mimetype = ?" + " AND " + "contact_id = ?",
                                        new String[]{"vnd.android.cursor.item/name", contactId}, "data2");
                                // A null cursor skips the whole contact, and the finally block
                                // below still runs.
                                if (nameCursor == null) {
                                    continue;
                                }
                                nameCursor.moveToFirst();
                                if (nameCursor.getCount() > 0) {
                                    givenName = nameCursor.getString(nameCursor.getColumnIndex("data2"));
                                    familyName = nameCursor.getString(nameCursor.getColumnIndex("data3"));
                                    middleName = nameCursor.getString(nameCursor.getColumnIndex("data5"));
                                } else {
                                    middleName = "";
                                    familyName = "";
                                    givenName = "";
                                }
                            } catch (Exception e) {
                                middleName = "";
                            } finally {
                                if (nameCursor != null) {
                                    nameCursor.close();
                                }
                            }

                            // Semicolons are removed because the N line uses ';' to separate its
                            // fields. Null parts become empty strings.
                            if (givenName == null) {
                                givenName = "";
                            } else {
                                givenName = givenName.replaceAll(";", "");
                            }
                            if (familyName == null) {
                                familyName = "";
                            } else {
                                familyName = familyName.replaceAll(";", "");
                            }
                            if (middleName == null) {
                                middleName = "";
                            } else {
                                middleName = middleName.replaceAll(";", "");
                            }
                            // Without a display name, the name falls back to "family given", for
                            // example "Lee Ann". With both parts empty this is a single space,
                            // which the blank check below treats as no name.
                            if (displayName == null) {
                                displayName = familyName + " " + givenName;
                            } else {
                                displayName = displayName.replaceAll(";", "");
                            }

                            // Phone numbers mapped to their type
                            int hasPhoneNumber = contactsCursor.getInt(contactsCursor.getColumnIndex("has_phone_number"));
                            HashMap<String, Integer> phoneNumbers = new HashMap<>();
                            String phoneNumber = "";
                            if (hasPhoneNumber > 0) {
                                Cursor phoneCursor = null;
                                try {
                                    phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null, "contact_id = ?", new String[]{contactId}, null);
                                    // Progress is posted only for contacts that have a phone
                                    // number. For example, contact 3 of 12 shows "Backup contact 3
                                    // of 12" and sets the bar to 3*100/12 = 25.
                                    final int position = i + 1;
                                    final String currentName = displayName;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (currentName == null) {
                                                contactNameText.setText("");
                                            } else {
                                                contactNameText.setText("" + currentName);
                                            }
                                            backupInfoText.setText("Backup contact " + position + " of " + totalContacts);
                                            int progress = position * 100 / totalContacts;
                                            progressBar.setProgress(progress);
                                        }
                                    });
                                    try {
                                        // Pauses 50 ms for each contact that has a phone number,
                                        // so 200 such contacts add at least 10 seconds.
                                        Thread.sleep(50L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (phoneCursor.moveToFirst()) {
                                        System.out.println("N:" + familyName + ";" + givenName + ";" + middleName + ";;");
                                        do {
                                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                                            System.out.println("FN:" + displayName + " " + phoneNumber);
                                            // && binds tighter than ||, so a row is kept when the
                                            // name is not blank or the number is not empty. Column
                                            // data1 holds the number and data2 its type.
                                            if (displayName != null && !displayName.trim().equalsIgnoreCase("")
                                                    || phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
                                                int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex("data2"));
                                                if (!phoneNumbers.containsKey(phoneNumber)) {
                                                    phoneNumbers.put(phoneNumber, phoneType);
                                                }
                                            }
                                        } while (phoneCursor.moveToNext());
                                    } else {
                                        phoneNumber = "";
                                    }
                                } catch (Exception e) {
                                } finally {
                                    if (phoneCursor != null) {
                                        phoneCursor.close();
                                    }
                                }
                            }

                            // phoneNumber holds the last number read, or an empty string. A
                            // contact with a blank name is written only if that number is not
                            // empty, and a contact with neither gets no entry.
                            if ((displayName == null || displayName.trim().equalsIgnoreCase(""))
                                    && (phoneNumber == null || phoneNumber.equalsIgnoreCase(""))) {
                                continue;
                            }
                            // Each entry is a vCard 4.0 block with CRLF line ends: N as
                            // family;given;middle;; then FN, the TEL lines and an optional EMAIL
                            // line.
                            writer.write("BEGIN:VCARD\r\n");
                            writer.write("VERSION:4.0\r\n");
                            writer.write("N:" + familyName + ";" + givenName + ";" + middleName + ";;\r\n");
                            writer.write("FN:" + displayName + "\r\n");
                            // Map order decides the TEL line order. Types other than 1, 2 and 3
                            // write a plain voice TEL line.
                            for (String number : phoneNumbers.keySet()) {
                                Log.d("phoneNumber:", number + " Type :- " + phoneNumbers.get(number));
                                // Types 1, 2 and 3 are the home, mobile and work phone type
                                // constants of ContactsContract.
                                switch (phoneNumbers.get(number)) {
                                    case 1:
                                        writer.write("TEL;TYPE=home,voice;VALUE=uri:tel:" + number + "\r\n");
                                        break;
                                    case 2:
                                        writer.write("TEL;TYPE=mobile,voice;VALUE=uri:tel:" + number + "\r\n");
                                        break;
                                    case 3:
                                        writer.write("TEL;TYPE=work,voice;VALUE=uri:tel:" + number + "\r\n");
                                        break;
                                    default:
                                        writer.write("TEL;TYPE=voice;VALUE=uri:tel:" + number + "\r\n");
                                        break;
                                }
                            }

                            // Only the first email row is used, and only when
                            // Patterns.EMAIL_ADDRESS accepts it. A query failure leaves the email
                            // empty, so no EMAIL line is written.
                            String email = "";
                            try {
                                Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null, "contact_id = ?", new String[]{contactId}, null);
                                if (emailCursor != null && emailCursor.moveToFirst()) {
                                    email = emailCursor.getString(emailCursor.getColumnIndex("data1"));
                                    emailCursor.close();
                                } else {
                                    if (emailCursor != null) {
                                        emailCursor.close();
                                    }
                                    email = "";
                                }
                            } catch (Exception e) {
                            }
                            if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                writer.write("EMAIL:" + email + "\r\n");
                            }
                            writer.write("END:VCARD\r\n");
                        }

                        // Closing the writer flushes the file before its length is read for the
                        // summary.
                        writer.close();
                        BackupPreferences backupPreferences = BackupPreferences.getInstance(BackupContacts.this);
                        ContactSummary contactSummary = new ContactSummary();
                        contactSummary.setName(fileName + ".vcf");
                        // The ContactSummary fields carry the backup data. name holds the file
                        // name, and simName holds the size in whole kilobytes (2,500 bytes gives
                        // "2"). location holds the finish time in milliseconds, and type holds the
                        // total contact count.
                        contactSummary.setSimName(String.valueOf(backupFile.length() / 1024L));
                        contactSummary.setLocation(String.valueOf(System.currentTimeMillis()));
                        contactSummary.setType(totalContacts);
                        backupPreferences.addBackup(contactSummary);
                        // UI work goes back to the main thread. backingUp is cleared there last,
                        // after MyBackupActivity is opened.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                backupLayout.setVisibility(View.VISIBLE);
                                progressLayout.setVisibility(View.GONE);
                                backupNowText.setText("Backup Now");
                                Intent intent = new Intent(BackupContacts.this, MyBackupActivity.class);
                                BackupContacts.this.startActivity(intent);
                                backingUp = false;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write ends the backup: the writer is closed and the screen
                        // says so and can back up again.
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBackupFailed();
                            }
                        });
                    } finally {
                        // The contacts cursor is closed on both the success path and the
                        // IOException path.
                        contactsCursor.close();
                    }
                }
            }).start();
        } else {
            contactsCursor.close();
            backupLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            backupNowText.setText("Backup Now");
            backingUp = false;
        }
        // Reached right after the worker starts or the empty case is handled, not when the backup
        // ends, and only if nothing above threw.
        adsManager.showInterstitialRandomly(3);
    }

    // Ends a backup that failed: the screen says so and can back up again.
    private void showBackupFailed() {
        backupLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        backupNowText.setText("Backup Now");
        Toast.makeText(BackupContacts.this, "Backup failed.", Toast.LENGTH_SHORT).show();
        backingUp = false;
    }

    /**
     * During a backup, the back key asks for confirmation: Yes finishes the activity and Cancel
     * keeps it open. Otherwise back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (backingUp) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Are you sure you want to stop backing up.?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    BackupContacts.this.finish();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertDialog.show();
            return;
        }
        super.onBackPressed();
    }
}
