package com.facebook.accountkit.ui;

/**
 * Stand-in for the Account Kit login kinds: only phone login is used here.
 */
public enum LoginType {
    PHONE
}
