/*
 * Lists the stored block-list rules and lets the user add more. The list is decoded from the JSON
 * in PreferenceManager into blockedList and shown through BlockListAdapter; an empty-state layout
 * replaces it when there are no entries. The add button opens a dialog with five sources, each
 * starting CallLogsForBlockActivity or AddCustomNumberToBlockList for a result under one request
 * code. A RESULT_OK reply makes onActivityResult reread the stored JSON into the same list and
 * refresh the adapter.
 */
package com.prisazo.find.number.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.Model.ContactRecord;
import com.prisazo.find.number.adapter.BlockListAdapter;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BlockedContactActivity extends AppCompatActivity {
    /**
     * All five launches from the dialog share this code, so onActivityResult handles every child
     * screen the same way and reloads after any RESULT_OK under it.
     */
    private final int requestCode = 1001;
    /**
     * This TypeToken lets Gson decode the stored JSON into a List of ContactRecord with its
     * element type kept.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<ContactRecord>>() {
    }.getType();
    private Context context;
    private RecyclerView recyclerView;
    private BlockListAdapter adapter;
    private LinearLayout noContactLayout;
    /**
     * Assigned in initViews; after that it is only cleared and refilled, never replaced.
     */
    private ArrayList<ContactRecord> blockedList = null;
    private Toolbar toolbar;
    private FloatingActionButton addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blockedcontacts);
        context = BlockedContactActivity.this;

        initToolbar();
        initViews();
    }

    private void initViews() {
        noContactLayout = findViewById(R.id.noBlockedContact);
        recyclerView = findViewById(R.id.emoji_recylerView);
        addButton = findViewById(R.id.addBlockFab);

        LinearLayoutManager llm = new LinearLayoutManager(BlockedContactActivity.this);
        recyclerView.setLayoutManager(llm);

        // Empty or unparseable stored JSON gives an empty list, which brings up the empty-state
        // layout below.
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                Gson gson = new Gson();
                blockedList = gson.fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockedList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockedList = new ArrayList<>();
        }

        // Exactly one of the empty-state layout and the list is visible; onActivityResult repeats
        // this check after a reload.
        if (blockedList.size() > 0) {
            noContactLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noContactLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // onActivityResult clears and refills this same list object instead of assigning a new
        // one, then calls adapter.notifyDataSetChanged().
        adapter = new BlockListAdapter(this, blockedList);
        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCriteriaPopup();
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Inflates the criteria layout into an AlertDialog and wires its five rows. Each row starts a
     * child screen for a result and then dismisses the dialog; an exception from dismiss is only
     * logged.
     */
    private void showCriteriaPopup() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BlockedContactActivity.this);
        LayoutInflater inflater = LayoutInflater.from(BlockedContactActivity.this);
        View dialogView = inflater.inflate(R.layout.block_criteria_popup, null, false);
        builder.setView(dialogView);

        final LinearLayout fromCallsLog, fromContacts, inputNumberLayout, beginsWithLayout, containsLayout;

        fromCallsLog = dialogView.findViewById(R.id.fromCallsLogLinear);
        fromContacts = dialogView.findViewById(R.id.fromContactsLinear);
        inputNumberLayout = dialogView.findViewById(R.id.inputNumberLinear);
        beginsWithLayout = dialogView.findViewById(R.id.numberBeginsWith);
        containsLayout = dialogView.findViewById(R.id.numberContains);

        // The dialog is created before the listeners so each one can capture and dismiss it, and
        // it is shown only after all rows are wired.
        final android.support.v7.app.AlertDialog dialog = builder.create();

        fromCallsLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, CallLogsForBlockActivity.class);
                // The call-log row and the contacts row start the same screen and differ only in
                // the isFromCallLogs extra: true here, false for contacts.
                intent.putExtra("isFromCallLogs", true);
                startActivityForResult(intent, requestCode);

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, CallLogsForBlockActivity.class);
                intent.putExtra("isFromCallLogs", false);
                startActivityForResult(intent, requestCode);

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        inputNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, AddCustomNumberToBlockList.class);
                // The "type" extra picks the preselected radio in AddCustomNumberToBlockList:
                // "inputNumber" checks neither, while "beginsWith" and "contains" check the
                // matching one.
                intent.putExtra("type", "inputNumber");
                startActivityForResult(intent, requestCode);

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        beginsWithLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, AddCustomNumberToBlockList.class);
                intent.putExtra("type", "beginsWith");
                startActivityForResult(intent, requestCode);

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        containsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, AddCustomNumberToBlockList.class);
                intent.putExtra("type", "contains");
                startActivityForResult(intent, requestCode);

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results with another request code, or cancels such as the back arrow in
            // AddCustomNumberToBlockList, leave the list as it is.
            if (requestCode == this.requestCode && resultCode == RESULT_OK) {
                // When the stored JSON is empty the reload is skipped, so the list and the
                // visibility keep their previous state.
                if (!PreferenceManager.getBlockedContacts().equals("")) {
                    Gson gson = new Gson();
                    ArrayList<ContactRecord> list = gson.fromJson(PreferenceManager.getBlockedContacts(), listType);
                    // Parsing runs before clear, so JSON that throws while parsing leaves the old
                    // entries in place and is only logged by the catch below.
                    blockedList.clear();
                    blockedList.addAll(list);

                    if (blockedList.size() > 0) {
                        noContactLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noContactLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // Called after the in-place refill so the RecyclerView rebinds every row from
                    // the new contents.
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
