package com.facebook.accountkit;

/**
 * Stand-in for the Account Kit result callback.
 */
public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
