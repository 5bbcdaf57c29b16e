package com.facebook.accountkit;

/**
 * Stand-in for an Account Kit access token: issued for the confirmed device number.
 */
public final class AccessToken {
    private final String token;
    private final String accountId;

    public AccessToken(String token, String accountId) {
        this.token = token;
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }
}
