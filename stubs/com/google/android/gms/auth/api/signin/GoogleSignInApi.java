package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the Google Sign-In API: no Google service here, so the first "com.google" account
 * of the device is the signed-in user. The sign-in intent opens SignInHubActivity, which returns
 * that account (or a failed status when there is none) as its result.
 */
public class GoogleSignInApi {
    public static final String EXTRA_ID = "googleSignInId";
    public static final String EXTRA_DISPLAY_NAME = "googleSignInDisplayName";
    public static final String EXTRA_EMAIL = "googleSignInEmail";
    public static final String EXTRA_STATUS_CODE = "googleSignInStatusCode";
    public static final String EXTRA_STATUS_MESSAGE = "googleSignInStatusMessage";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        return new Intent(client.getContext(), SignInHubActivity.class)
                .putExtra(EXTRA_ID, options.id)
                .putExtra(EXTRA_DISPLAY_NAME, options.profile)
                .putExtra(EXTRA_EMAIL, options.email);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SignInHubActivity.STATUS_CANCELED, "Sign-in was cancelled"));
        }
        int statusCode = data.getIntExtra(EXTRA_STATUS_CODE, SignInHubActivity.STATUS_CANCELED);
        Status status = new Status(statusCode, data.getStringExtra(EXTRA_STATUS_MESSAGE));
        if (!status.isSuccess()) return new GoogleSignInResult(null, status);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL)), status);
    }
}
