package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for Facebook login: no Facebook service here, so the device's signed-in Facebook
 * account (the first AccountManager account of type com.facebook.auth.login) is the user. Its id
 * is a hash of the account name. The result goes, on the main looper, to the callback registered
 * last: success with an access token, cancel without such an account, error when the accounts
 * can't be read.
 */
public class LoginManager {
    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Context context = activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLogIn(context);
            }
        });
    }

    private void finishLogIn(Context context) {
        if (callback == null) return;
        Account[] accounts;
        try {
            accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        } catch (SecurityException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        if (accounts.length == 0) {
            callback.onCancel();
            return;
        }
        String userId = Integer.toString(accounts[0].name.hashCode() & Integer.MAX_VALUE);
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
