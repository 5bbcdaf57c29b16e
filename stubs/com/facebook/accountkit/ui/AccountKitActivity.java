package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

import java.util.UUID;

/**
 * Stand-in for the Account Kit login screen: it shows nothing, confirms the device's own number
 * through AccountKit and finishes with an AccountKitLoginResult under RESULT_KEY: an access token
 * (ResponseType.TOKEN) or an authorization code (CODE), or an ARGUMENT_ERROR when the device has
 * no number.
 */
public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "com.facebook.accountkit.ui.AccountKitConfiguration";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        Account account = AccountKit.logInWithDeviceNumber(this);

        AccountKitLoginResult result;
        if (account == null) {
            result = new AccountKitLoginResult(null, null, new AccountKitError(AccountKitError.Type.ARGUMENT_ERROR), false);
        } else if (configuration != null && configuration.responseType == ResponseType.CODE) {
            result = new AccountKitLoginResult(null, UUID.randomUUID().toString().replace("-", ""), null, false);
        } else {
            result = new AccountKitLoginResult(new AccessToken(UUID.randomUUID().toString(), account.getId()), null, null, false);
        }
        Intent data = new Intent();
        data.putExtra(AccountKitLoginResult.RESULT_KEY, result);
        setResult(account == null ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }
}
