/*
 * Lets the user tick numbers and adds them to the block list kept as JSON in PreferenceManager.
 * onCreate reads the mode extra, sets up the toolbar and views, then starts LoadRecordsTask. That
 * task builds the rows off the main thread through loadFromCallLog or loadFromContacts, both
 * feeding addRecord. Once the rows arrive, onPostExecute copies them into records and creates the
 * CallLogAdapter, which holds the ticks and the search filter. The fab runs blockSelected, which
 * reads the stored list, merges the ticked rows, writes the list back and closes the screen.
 */
package com.prisazo.find.number.Activity;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.find.number.Model.ContactRecord;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.adapter.CallLogAdapter;
import com.prisazo.find.number.calllog.CallLogEntry;
import com.prisazo.find.number.calllog.CallLogFetcher;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Picks numbers to block from the call log (isFromCallLogs true) or from the contacts (false),
 * one row per number. The fab appends the ticked rows to the stored block list with the fields
 * the other block screens use: simName = the number's digits, location = the number as shown,
 * name = contact id, phoneNumber = photo uri, time = display name.
 */
public class CallLogsForBlockActivity extends AppCompatActivity {
    /**
     * Gson needs this full generic type to build a list of ContactRecord from the stored JSON; a
     * plain class literal would lose the element type to erasure.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<ContactRecord>>() {
    }.getType();
    private Context context;
    private boolean isFromCallLogs;
    private RecyclerView recyclerView;
    private EditText searchInput;
    private TextView selectedText, emptyText;
    private FloatingActionButton blockButton;
    private CallLogAdapter adapter;
    /**
     * The adapter filters this same list in place; with no filter, position i here is the record
     * adapter.checked[i] belongs to.
     */
    private ArrayList<ContactRecord> records = new ArrayList<>();
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllogs_for_block);
        context = CallLogsForBlockActivity.this;
        // A missing extra defaults to the call log, so only an explicit false shows contacts.
        isFromCallLogs = getIntent().getBooleanExtra("isFromCallLogs", true);

        initToolbar();
        initViews();
        // Loading runs on a background thread, so adapter stays null until onPostExecute; the
        // views must exist first because onPostExecute writes to them.
        new LoadRecordsTask().execute();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.callLogRecyclerView);
        searchInput = findViewById(R.id.edtSearch);
        selectedText = findViewById(R.id.txtSelectedCount);
        emptyText = findViewById(R.id.txtEmpty);
        blockButton = findViewById(R.id.fabBlock);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                // Text typed before loading finishes is not lost: onPostExecute applies the
                // field's current text once the adapter exists.
                if (adapter != null)
                    adapter.filter(chars.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockSelected();
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(isFromCallLogs ? "Block from call log" : "Block from contacts");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by the navigation icon reports a cancel, so the caller sees no change.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Adds the ticked rows to the stored list, skipping numbers already in it, then RESULT_OK
     * makes BlockedContactActivity reload the list.
     */
    private void blockSelected() {
        ArrayList<ContactRecord> blockList;
        try {
            // An empty stored string means no list has been saved yet.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            // If the stored JSON cannot be parsed, the merge starts from an empty list, and the
            // write below then replaces the stored value with only the new rows.
            blockList = new ArrayList<>();
        }

        int added = 0;
        // Clearing the filter first makes the adapter's rows match records again, so checked[i]
        // and records.get(i) refer to the same row.
        adapter.filter("");
        // Both bounds are checked so a length mismatch between the ticks and the rows cannot index
        // past either one.
        for (int i = 0; i < records.size() && i < adapter.checked.length; i++) {
            // contains compares with ContactRecord's equals, so whether a stored row counts as the
            // same row depends on that method.
            if (adapter.checked[i] && !blockList.contains(records.get(i))) {
                blockList.add(records.get(i));
                added++;
            }
        }
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockList));
        // Only newly added rows are counted: ticking three numbers of which one is already stored
        // shows "2 blocked."
        Toast.makeText(context, added + " blocked.", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Rows keep the fetcher's order, and since addRecord keeps the first row for each digit
     * string, later calls from the same number are dropped; call-log rows get an empty contact id.
     */
    private ArrayList<ContactRecord> loadFromCallLog() {
        ArrayList<ContactRecord> list = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        ArrayList<CallLogEntry> calls = new CallLogFetcher(context).fetchCalls(CallLogFetcher.QUERY_ALL, "");
        for (CallLogEntry call : calls) {
            String photoUri = call.getPhotoUri();
            // A photo uri that is null or "exceptions" is stored as an empty string.
            if (photoUri == null || photoUri.equalsIgnoreCase("exceptions"))
                photoUri = "";
            addRecord(list, seen, call.getNumber(), call.getCachedName(), "", photoUri);
        }
        return list;
    }

    private ArrayList<ContactRecord> loadFromContacts() {
        ArrayList<ContactRecord> list = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        Cursor cursor = null;
        try {
            // Sorting by display name means that when two contacts share a number, the one whose
            // name sorts first keeps it.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // Column indexes 0 to 3 follow the projection order: contact id, display name, number,
            // photo uri.
            while (cursor != null && cursor.moveToNext()) {
                String photoUri = cursor.getString(3);
                addRecord(list, seen, cursor.getString(2), cursor.getString(1), cursor.getString(0), photoUri != null ? photoUri : "");
            }
        } catch (Exception e) {
            // Any failure, such as a missing contacts permission, is only logged, and the rows
            // read before it are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * One row per number: a number whose digits were seen before, or that has none, is skipped.
     */
    private void addRecord(ArrayList<ContactRecord> list, HashSet<String> seen, String number, String displayName, String contactId, String photoUri) {
        if (number == null)
            return;
        // Every non-digit is removed: "+1 (555) 010-2000" becomes "15550102000", so the same
        // number written two ways yields one row.
        String simName = number.replaceAll("[^0-9]", "");
        // seen.add returns false for a digit string already present, which is what drops the
        // duplicate.
        if (simName.length() == 0 || !seen.add(simName))
            return;
        ContactRecord record = new ContactRecord();
        record.setSimName(simName);
        record.setLocation(number);
        // Null name parts become empty strings, so name and time are never null in the stored
        // JSON.
        record.setName(contactId != null ? contactId : "");
        record.setPhoneNumber(photoUri);
        record.setTime(displayName != null ? displayName : "");
        list.add(record);
    }

    public class LoadRecordsTask extends AsyncTask<Void, Void, ArrayList<ContactRecord>> {

        @Override
        protected ArrayList<ContactRecord> doInBackground(Void... voids) {
            // Only the row building runs here; records and the views are touched in onPostExecute
            // on the main thread.
            return isFromCallLogs ? loadFromCallLog() : loadFromContacts();
        }

        @Override
        protected void onPostExecute(ArrayList<ContactRecord> result) {
            // The same records object is refilled rather than replaced, because blockSelected
            // indexes into this field.
            records.clear();
            records.addAll(result);

            if (records.size() > 0) {
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyText.setText(isFromCallLogs ? "No calls to show." : "No contacts to show.");
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            // The adapter sizes its ticks from the list it is given, so it is made once the rows
            // are known.
            adapter = new CallLogAdapter(context, records, selectedText, blockButton);
            recyclerView.setAdapter(adapter);
            // Reapplies whatever was typed while loading, since the text watcher ignored it while
            // adapter was null.
            adapter.filter(searchInput.getText().toString());
        }
    }
}
