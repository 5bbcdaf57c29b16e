/*
 * Settings screen with three cards: sign out, delete account and about. Sign-out and delete each
 * ask for confirmation in a dialog. Delete shows a progress dialog and posts the user id and token
 * to an address passed through CharShift.decodeShift. Only a JSON reply with status_code 1 leads
 * on to the same sign-out. signOut clears the stored user data in PreferenceManager, logs out of
 * Facebook when the stored login type is "2", opens Signup and finishes with an exit flag.
 */
package com.prisazo.find.number.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.ApiConstants;
import com.prisazo.find.number.Utils.CharShift;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created only when the user confirms deletion; the request callbacks dismiss it if it was
     * set.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private CardView signOutCard, deleteAccountCard, aboutUsCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        bindViews();
    }

    private void bindViews() {
        signOutCard = findViewById(R.id.signOutCard);
        deleteAccountCard = findViewById(R.id.deleteAccountCard);
        aboutUsCard = findViewById(R.id.aboutUsCard);

        signOutCard.setOnClickListener(this);
        deleteAccountCard.setOnClickListener(this);
        aboutUsCard.setOnClickListener(this);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void onClick(View v) {
        if (v == signOutCard)
            showSignOutDialog();
        else if (v == deleteAccountCard) {
            showDeleteAccountDialog();
        } else if (v == aboutUsCard)
            startActivity(new Intent(SettingsActivity.this, AboutUsActivity.class));
    }

    private void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Sign Out");
        builder.setMessage("Are you sure you want to sign out from app?");
        builder.setPositiveButton("Sign Out", (dialog, which) -> {
            dialog.dismiss();
            signOut();
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showDeleteAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Delete Account");
        builder.setMessage("Your account will be deleted from this app. you will be able to recover it after login again.\nAre you sure you want to delete account from app?");
        builder.setPositiveButton("Delete", (dialog, which) -> {
            dialog.dismiss();
            // An indeterminate progress dialog is shown before the request starts and stays up
            // until a callback dismisses it.
            progressDialog = ProgressDialog.show(SettingsActivity.this, "", "Deleting Account... Please Wait..", true);
            deleteAccount();
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog alertDialog = builder.create();


        // Button colors are set in the show listener because getButton returns the dialog's
        // buttons only once it has been shown.
        alertDialog.setOnShowListener(dialog -> {
            Button btnDelete = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnDelete.setTextColor(getResources().getColor(R.color.block));
            Button btnCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnCancel.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
        });
        alertDialog.show();
    }

    private void signOut() {
        // Every stored session value and the privacy-policy acceptance are cleared before leaving,
        // so the next launch starts signed out.
        PreferenceManager.setUserId("");
        PreferenceManager.setUserToken("");
        PreferenceManager.setLoggedIn(false);
        PreferenceManager.setCid("");
        PreferenceManager.setCv("");
        PreferenceManager.setDisplayName("");
        PreferenceManager.setUserNumber("");
        PreferenceManager.setPrivacyPolicyAccepted(false);

        // Any exception from reading the login type or logging out is printed and ignored, so the
        // local sign-out still completes.
        try {
            if (PreferenceManager.getLoginType().equalsIgnoreCase("2")) {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared only after the check above, which needs the old value.
        PreferenceManager.setLoginType("");

        Intent intent = new Intent(getApplicationContext(),
                Signup.class);
        // CLEAR_TOP removes any activities above an existing Signup in the task. The exit extra is
        // sent both to Signup and, through the result below, to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exit", true);
        startActivity(intent);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("exit", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void deleteAccount() {
        Log.d("APIRESPONCE", "APIRESPONCE CALL DELETE_ACCOUNT API");
        RequestParams params = new RequestParams();
        params.put("Bearer", "YOUR_BEARER_TOKEN");
        // The user id and token are read from preferences at call time, before signOut clears
        // them.
        params.put("user_id", PreferenceManager.getUserID());
        params.put("user_token", PreferenceManager.getUserToken());

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 120000 ms, which is two minutes.
        client.setTimeout(120000);
        client.post(CharShift.decodeShift(ApiConstants.DELETE_ACCOUNT_URL), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (SettingsActivity.this.progressDialog != null)
                        SettingsActivity.this.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The body bytes are decoded with the platform default charset.
                String response = new String(responseBody);
                Log.d("SettingActivity", "onSuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without an integer status_code throws JSONException. It is only
                    // printed, so no toast appears, though the progress dialog was already
                    // dismissed above.
                    int status_code = jsonObject.getInt("status_code");

                    // 1 is the only value treated as success; any other value shows the failure
                    // toast and keeps the user signed in.
                    if (status_code == 1) {
                        signOut();
                        Toast.makeText(SettingsActivity.this, "Account deleted successfully.", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(SettingsActivity.this, "Failed deleting account. Try again", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP failure the status code and body are ignored; the dialog is
                // dismissed and a generic failure toast is shown.
                if (SettingsActivity.this.progressDialog != null)
                    SettingsActivity.this.progressDialog.dismiss();
                Toast.makeText(SettingsActivity.this, "Failed deleting account. Try again", Toast.LENGTH_LONG).show();
            }
        });
    }
}
