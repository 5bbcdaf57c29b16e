package com.facebook.accountkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Stand-in for Facebook Account Kit: no verification service here, so it confirms the device's own
 * number (TelephonyManager line 1, read with the SIM country's calling code). The confirmed account
 * lives for the process.
 */
public final class AccountKit {
    private static Account currentAccount;

    /** Nothing to set up: the number is read when AccountKitActivity runs. */
    public static void initialize(Context context) {
    }

    /**
     * Hands the confirmed account to the callback on the main looper, or a LOGIN_INVALIDATED error
     * when no number was confirmed.
     */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Account account = currentAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
                }
            }
        });
    }

    /**
     * Stand-in only, used by AccountKitActivity: confirms the device's number and makes it the
     * current account. Null when the device has no readable number.
     */
    public static Account logInWithDeviceNumber(Context context) {
        currentAccount = null;
        String line1;
        String region;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            line1 = telephony.getLine1Number();
            region = telephony.getSimCountryIso();
        } catch (SecurityException e) {
            return null;
        }
        if (line1 == null || line1.trim().isEmpty()) return null;
        region = region == null ? "" : region.toUpperCase(Locale.US);
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber parsed = util.parse(line1, region);
            PhoneNumber number = new PhoneNumber(String.valueOf(parsed.getCountryCode()),
                    util.getNationalSignificantNumber(parsed));
            String id = Integer.toString((number.getCountryCode() + number.getPhoneNumber()).hashCode() & Integer.MAX_VALUE);
            currentAccount = new Account(id, number);
            return currentAccount;
        } catch (NumberParseException e) {
            return null;
        }
    }
}
