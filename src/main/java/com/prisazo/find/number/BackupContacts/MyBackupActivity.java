/*
 * Shows the recorded backups, or an empty message when there are none. onCreate sets up the
 * toolbar, then initViews loads the list from BackupPreferences, reverses it and gives it to
 * BackupListAdapter, which handles the rows.
 */
package com.prisazo.find.number.BackupContacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.prisazo.find.number.BackupContacts.adapter.BackupListAdapter;
import com.prisazo.find.number.Model.ContactSummary;
import com.prisazo.find.number.R;
import com.prisazo.find.number.storage.BackupPreferences;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the backups recorded in BackupPreferences, newest first. Tapping a row opens
 * BackupRestoreActivity for that backup's file (see BackupListAdapter).
 */
public class MyBackupActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView noBackupText;
    private BackupListAdapter adapter;
    private ArrayList<ContactSummary> backups;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_backup);

        initToolbar();
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.backupRecyclerView);
        noBackupText = findViewById(R.id.txtNoBackup);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyBackupActivity.this));

        // Backups are stored in the order they were made; the latest is shown on top.
        backups = BackupPreferences.getInstance(this).getBackups();
        // The reversal happens in place on the list getBackups returned, before the adapter
        // receives it, so adapter position 0 is the newest backup.
        Collections.reverse(backups);

        // An empty list hides the RecyclerView and shows the no-backup message instead.
        if (backups.size() > 0) {
            noBackupText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noBackupText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // The adapter is set even for an empty list, so the RecyclerView always has one.
        adapter = new BackupListAdapter(this, backups);
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("My Backups");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon only closes this screen; no result is set.
                finish();
            }
        });
    }
}
