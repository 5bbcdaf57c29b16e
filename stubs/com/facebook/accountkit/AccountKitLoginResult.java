/*
 * Sends a result across a Parcel as four nullable strings and an int, which createFromParcel must
 * read in the same order.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Account Kit login result that AccountKitActivity returns under RESULT_KEY:
 * an access token or an authorization code on success, else an error or a cancel.
 */
public class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccessToken accessToken;
    private final String authorizationCode;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, String authorizationCode, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
        this.error = error;
        this.cancelled = cancelled;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accessToken == null ? null : accessToken.getToken());
        out.writeString(accessToken == null ? null : accessToken.getAccountId());
        out.writeString(authorizationCode);
        out.writeString(error == null ? null : error.getErrorType().name());
        out.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String token = in.readString();
            String accountId = in.readString();
            String code = in.readString();
            String errorType = in.readString();
            // The account id comes back only inside a token, and the error returns by its Type
            // name.
            return new AccountKitLoginResult(token == null ? null : new AccessToken(token, accountId), code,
                    errorType == null ? null : new AccountKitError(AccountKitError.Type.valueOf(errorType)),
                    in.readInt() == 1);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
