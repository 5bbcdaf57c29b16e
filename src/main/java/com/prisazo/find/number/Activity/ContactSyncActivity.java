package com.prisazo.find.number.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PermissionChecker;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.contacts.Contact;
import com.prisazo.find.number.contacts.ContactLoader;

/**
 * Reads, classifies and stores the device's contacts with ContactLoader, showing the progress,
 * then opens the main screen. It is reached only after a login, so the user counts as logged in
 * once the sync is done and later launches go straight to the main screen.
 */
public class ContactSyncActivity extends AppCompatActivity {

    /**
     * The request code PermissionChecker.hasContactsPermission asks with.
     */
    private static final int CONTACTS_PERMISSION_REQUEST = 103;

    private ProgressBar syncProgress;
    private TextView syncText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsync);
        syncProgress = findViewById(R.id.syncProgress);
        syncText = findViewById(R.id.syncText);

        // Without the permission the checker asks for it, and the answer arrives below.
        if (new PermissionChecker(this).hasContactsPermission()) {
            new SyncTask().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CONTACTS_PERMISSION_REQUEST) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new SyncTask().execute();
        } else {
            syncProgress.setVisibility(View.GONE);
            syncText.setText("Contacts permission is needed to sync your contacts.");
        }
    }

    /**
     * fetchContacts runs its callbacks on the calling thread, so it runs here in the background
     * and each contact is published to the UI thread as progress.
     */
    class SyncTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            new ContactLoader(ContactSyncActivity.this).fetchContacts(new ContactLoader.ContactLoadListener() {
                @Override
                public void onLoadComplete() {
                    // fetchContacts returns right after this; onPostExecute moves on.
                }

                @Override
                public void onContactLoaded(Contact contact, int currentCount, int totalCount) {
                    publishProgress(currentCount + 1, totalCount);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            syncProgress.setIndeterminate(false);
            syncProgress.setMax(values[1]);
            syncProgress.setProgress(values[0]);
            syncText.setText("Syncing contacts " + values[0] + " of " + values[1]);
        }

        @Override
        protected void onPostExecute(Void result) {
            PreferenceManager.setLoggedIn(true);
            Intent intent = new Intent(ContactSyncActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
