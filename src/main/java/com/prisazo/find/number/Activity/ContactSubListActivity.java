/*
 * Shows the contacts held in the static LocationAdapter.sharedContacts, under a toolbar titled
 * with the "state" intent extra and the contact count. initViews binds a ContactAdapter to the
 * empty displayList and starts LoadContactsTask. That task sorts the shared list in place by name,
 * then appends rows to displayList one at a time on the UI thread. Each change of first letter
 * puts a letter header row before that section's contacts, and after ten or more contacts a blank
 * header item comes first. Contacts of type "exceptions" also get a photo URI from the contacts
 * provider.
 */
package com.prisazo.find.number.Activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.prisazo.find.number.R;
import com.prisazo.find.number.adapter.ContactAdapter;
import com.prisazo.find.number.adapter.LocationAdapter;
import com.prisazo.find.number.contacts.Contact;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactSubListActivity extends AppCompatActivity {

    /**
     * The same list object as LocationAdapter.sharedContacts, so sorting it in LoadContactsTask
     * also reorders the shared list.
     */
    ArrayList<Contact> contacts;
    /**
     * Set in initViews before the task starts, and used by the task to post list changes with
     * runOnUiThread.
     */
    private ContactSubListActivity activity;
    ArrayList<String> letters;
    ArrayList<Integer> positions;
    /**
     * The adapter's backing list, holding letter headers, blank header items and contact rows in
     * display order.
     */
    ArrayList<Contact> displayList;
    public LoadContactsTask loadTask;
    ContactAdapter adapter;
    Toolbar toolbar;
    String state;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    Gson gson = new Gson();
    Type listType = new com.google.gson.reflect.TypeToken<List<Contact>>() {}.getType();
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsublist);
        // Used as the toolbar title together with the contact count.
        state = getIntent().getStringExtra("state");
        contacts= LocationAdapter.sharedContacts;
        displayList = new ArrayList<>();
        // Any exception while setting up the views or starting the task is printed, and the
        // activity stays open.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        // The support action bar exists here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(state+" ("+contacts.size()+")");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow closes the screen with RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        recyclerView = findViewById(R.id.contactsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.syncContacts);
        adapter = new ContactAdapter(this, displayList);
        recyclerView.setAdapter(adapter);
        loadTask = new LoadContactsTask();
        // On API 11 and later the task runs on the thread pool, so it does not wait behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loadTask.execute();
    }

    /**
     * Looks the id up through PhoneLookup's filter URI, which matches it as a phone number. It
     * returns the PHOTO_URI of the last matching row, or "" when no row matches.
     */
    private String getPhotoUri(String id) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(id));
        Cursor cursor = this.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup._ID},
                null, null, null);
        String photoUri = "";
        if(cursor.moveToFirst()) {
            do {
                photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photoUri;
    }

    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both lists are recreated on every run of the task.
            letters = new ArrayList<>();
            positions = new ArrayList<>();
            // A null or empty list is not sorted; the empty view is shown below.
            if (contacts != null && contacts.size() > 0) Collections.sort(contacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact contact1, Contact contact2) {
                    return compareContacts(contact1, contact2);
                }

                // If the comparison throws, for example on a null name, the pair is ordered as -1.
                public int compareContacts(Contact contact1, Contact contact2) {
                    int result = -1;
                    try {
                        result = contact1.getName().compareToIgnoreCase(contact2.getName());
                    } catch (Exception e) {

                    }
                    return result;
                }
            });
            // Clears the rows from any earlier load before the list is rebuilt.
            displayList.clear();
            int lastHeaderIndex = 0;
            // Starts at -1 so that the first section gets tint 0. Later sections then alternate
            // between 1 and 0.
            int lastTint = -1;
            int headersAdded = 0;
            // contacts added since the last inserted header item
            int itemsSinceHeader = 0;
            if (contacts != null) {
                if (contacts.size() > 0) {
                    String lastLetter = "";
                    for (int i = 0; i < contacts.size(); i++) {
                        Contact contact = contacts.get(i);
                        // Uses the first character with its case kept. The equality check below is
                        // case-sensitive, while the sort above ignores case.
                        String letter = String.valueOf(contact.getName().charAt(0));
                        // a new first letter starts a new section with its own header row
                        if (!TextUtils.equals(lastLetter, letter)) {
                            lastTint = (lastTint + 1) % 2;
                            // The contact index plus the number of earlier header rows. With
                            // sections starting at contacts 0 and 3, this gives 0 and 4.
                            lastHeaderIndex = i + (headersAdded++);
                            lastLetter = letter;
                            // If the first section holds contacts 0 to 11, then at i = 12 the
                            // index is 12 + 1 = 13. Because 12 is at least 10, a blank item goes
                            // in at 13 and the header moves to 14, with headersAdded reaching 3.
                            if (itemsSinceHeader >= 10) {
                                addHeaderItem();
                                itemsSinceHeader = 0;
                                // the blank row comes before this section's header
                                lastHeaderIndex++;
                                headersAdded++;
                            }
                            try {
                                // The header is a clone of the section's first contact, with its
                                // name replaced by the letter.
                                Contact headerRow = (Contact) contact.clone();
                                headerRow.setName(lastLetter);
                                headerRow.header = true;
                                headerRow.colorIndex = lastTint;
                                headerRow.sectionPosition = lastHeaderIndex;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rows are added and announced on the UI thread, where the
                                        // adapter reads the list, because this method runs on a
                                        // worker thread.
                                        displayList.add(headerRow);
                                        adapter.notifyItemInserted(displayList.size() - 1);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Each contact row is a clone carrying the tint and header position of
                            // the section it belongs to.
                            Contact row = (Contact) contact.clone();
                            row.setName(contacts.get(i).getName());
                            row.header = false;
                            row.colorIndex = lastTint;
                            row.sectionPosition = lastHeaderIndex;
                            // Only contacts whose type is "exceptions" (case ignored) get a photo.
                            // Any failure in the lookup leaves their photo URI as "".
                            if (row.getType() != null && row.getType().equalsIgnoreCase("exceptions")) {
                                try {
                                    row.setPhotoUri(getPhotoUri(contacts.get(i).getId()));
                                } catch (Exception e) {
                                    row.setPhotoUri("");
                                }
                            }
                            // Counts this contact toward the ten-contact threshold that triggers
                            // the next blank item.
                            itemsSinceHeader++;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayList.add(row);
                                    adapter.notifyItemInserted(displayList.size() - 1);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The contact list is empty, so the empty view is shown and no rows are added.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                // The contact list is null, so the same empty view is shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;
        }

        /**
         * Adds a Contact that has only its header flag set, with no name, as a blank separator
         * row. The add and the notify happen on the UI thread, like the other rows.
         */
        private void addHeaderItem() {
            final Contact contact = new Contact();
            contact.setHeader(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayList.add(contact);
                    adapter.notifyItemInserted(displayList.size() - 1);
                }
            });
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // After the rows have been inserted one by one, the whole list is refreshed once
            // loading ends.
            adapter.notifyDataSetChanged();
        }
    }

}
