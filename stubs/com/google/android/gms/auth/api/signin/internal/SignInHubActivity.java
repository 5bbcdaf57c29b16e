package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * Stand-in for the Google Sign-In screen: it shows nothing, takes the device's first "com.google"
 * account and finishes with its details (id: a hash of the account name; display name: the name
 * before "@"; email: the name), each only if the sign-in intent asked for it. Without such an
 * account the result carries a failed status.
 */
public class SignInHubActivity extends Activity {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_SIGN_IN_REQUIRED = 4;
    public static final int STATUS_CANCELED = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent data = new Intent();
        Account[] accounts;
        try {
            accounts = AccountManager.get(this).getAccountsByType("com.google");
        } catch (SecurityException e) {
            accounts = new Account[0];
        }
        if (accounts.length == 0) {
            data.putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, STATUS_SIGN_IN_REQUIRED);
            data.putExtra(GoogleSignInApi.EXTRA_STATUS_MESSAGE, "No Google account on this device");
            setResult(RESULT_CANCELED, data);
        } else {
            String name = accounts[0].name;
            int at = name.indexOf('@');
            data.putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, STATUS_SUCCESS);
            data.putExtra(GoogleSignInApi.EXTRA_STATUS_MESSAGE, "Signed in");
            if (request.getBooleanExtra(GoogleSignInApi.EXTRA_ID, true)) {
                data.putExtra(GoogleSignInApi.EXTRA_ID, Integer.toString(name.hashCode() & Integer.MAX_VALUE));
            }
            if (request.getBooleanExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, true)) {
                data.putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, at < 0 ? name : name.substring(0, at));
            }
            if (request.getBooleanExtra(GoogleSignInApi.EXTRA_EMAIL, false)) {
                data.putExtra(GoogleSignInApi.EXTRA_EMAIL, name);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
