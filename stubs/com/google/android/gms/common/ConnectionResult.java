package com.google.android.gms.common;

/**
 * Stand-in for a Play services connection result. The sign-in stand-in always connects, so none
 * is ever reported.
 */
public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
