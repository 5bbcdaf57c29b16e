/*
 * Looks up a number in the local database through DatabaseHelper.findNumber and reports each
 * matching row's fields through SimDataCallback. loadSimData runs on the calling thread: it opens
 * the database and queries by integer country code and number. For each row it then calls
 * onNumber, onAddress, onName and onState in that order. Errors are logged and swallowed, and
 * onComplete is called after the database closes, whether or not rows were found.
 */
package com.prisazo.find.number.CallerDialog;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.database.DatabaseHelper;

public class SimDataLoader {

    private final Context context;
    /**
     * Replaced by a new helper on every call and closed in that call's finally block.
     */
    private DatabaseHelper database;

    public SimDataLoader(Context context) {
        this.context = context;
    }

    private String defaultCountryCode() {
        return context != null ? PreferenceManager.getDefaultCountryCode() : "";
    }

    public void loadSimData(final String number, String countryCode, SimDataCallback callback) {
        try {
            database = new DatabaseHelper(context);
            database.open();
            // An empty country code falls back to the stored default. It must parse as
            // an int; otherwise the NumberFormatException lands in the outer catch.
            if (countryCode == null || countryCode.equalsIgnoreCase("")) {
                countryCode = defaultCountryCode();
            }
            Cursor cur = database.findNumber(Integer.parseInt(countryCode), number);
            // getCount() is never negative, so for any non-null cursor the empty check is
            // moveToFirst, which is false for zero rows.
            if (cur != null && cur.getCount() >= 0) {
                try {
                    if (cur.moveToFirst()) {
                        do {
                            String simNumber = "";
                            String simName = "";
                            String simState = "";
                            // Columns 4, 2 and 5 are read by position, so their meaning depends on
                            // the column order of findNumber's query.
                            if (cur.getString(4) != null) {
                                simNumber = cur.getString(4);
                                callback.onNumber(simNumber);
                            } else {
                                callback.onNumber("");
                            }
                            if (cur.getString(2) != null) {
                                simName = cur.getString(2);
                            }
                            if (cur.getString(5) != null) {
                                Log.d("State", " State :- " + cur.getString(5));
                                simState = cur.getString(5);
                            }
                            // An address is built only when both parts have text: state "North"
                            // and name "Zone1" give "North, Zone1"; otherwise "" is sent.
                            if (!simState.equalsIgnoreCase("") && !simName.equalsIgnoreCase("")) {
                                callback.onAddress(simState + ", " + simName);
                            } else {
                                callback.onAddress("");
                            }
                            // onName and onState are called on every row, even with empty strings.
                            callback.onName(simName);
                            callback.onState(simState);
                        } while (cur.moveToNext());
                    }
                } catch (Exception e) {
                    Log.d("error", "Error simdata get :- " + e.getMessage());
                } finally {
                    // The cursor is closed even when a callback throws, and that exception is only
                    // logged.
                    cur.close();
                }
            }

        } catch (Exception e) {
            Log.d("ErrorPrint", "getSimError :- " + e.getMessage());
        } finally {
            // The database is closed before onComplete, so the callback runs with this helper
            // already closed.
            database.close();
            callback.onComplete();
        }
    }

    /**
     * The per-row methods fire once for each matching row and may not fire at all; onComplete
     * fires once per loadSimData call.
     */
    public interface SimDataCallback {

        public void onNumber(String number);

        public void onAddress(String address);

        public void onName(String name);

        public void onState(String state);

        public void onComplete();
    }
}
