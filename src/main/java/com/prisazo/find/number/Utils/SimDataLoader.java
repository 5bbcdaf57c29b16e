/*
 * Looks up SIM details for a number in the local database and passes them to a SimDataListener one
 * field at a time. loadSimData opens a new DatabaseHelper and queries by the integer country code
 * and the number. For each row it reports the name, a combined location, the carrier and the
 * state, in that order. Errors are logged and swallowed. The database is closed and onComplete is
 * called in every case, so onComplete is the listener's single end signal.
 */
package com.prisazo.find.number.Utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.prisazo.find.number.database.DatabaseHelper;

/**
 * get sim data (carrier and location) of a number from the local database
 */
public class SimDataLoader {


    private final Context context;
    private final SimDataMarker sink;
    private DatabaseHelper mDatabaseHelper;

    /**
     * simdata listener to get data
     */
    public interface SimDataListener {

        void onName(String name);

        void onLocation(String location);

        void onCarrier(String carrier);

        void onState(String state);

        void onComplete();

    }

    public SimDataLoader(Context context) {
        this.context = context;
        this.sink = null;
    }



    /**
     * method to get sim data
     *
     * @param countryCode  store country code
     * @param number       store number to get data
     * @param simDataListener listener to get sim data
     */
    public void loadSimData(final String number, final String countryCode, SimDataListener simDataListener) {

        try {

            mDatabaseHelper = new DatabaseHelper(context);

            mDatabaseHelper.open();

            Log.d("Data", ">>>>>Number " + number + " CC :- " + countryCode);


            // Integer.parseInt throws for an empty or non-numeric country code; the outer catch
            // logs it, and the finally block still closes the database and calls onComplete.
            Cursor cursor = mDatabaseHelper.findNumber(Integer.parseInt(countryCode), number);

            if (cursor != null && cursor.getCount() >= 0) {

                try {
                    if (cursor.moveToFirst()) {
                        do {

                            String country = "";

                            // Column 4 is reported as the name, or an empty string when it is
                            // null.
                            if (cursor.getString(4) != null) {

                                country = cursor.getString(4);

                                simDataListener.onName(country);

                            } else {
                                simDataListener.onName("");
                            }


                            String carrier = "";

                            if (cursor.getString(2) != null) {

                                carrier = cursor.getString(2);
                            }

                            String state = "";

                            if (cursor.getString(5) != null) {

                                state = cursor.getString(5);
                                Log.d("State", " State :- " + state);
                            }


                            // Location is reported only when both parts are known: for state "X"
                            // and carrier "Y" the listener gets "X, Y", and if either is empty it
                            // gets an empty string.
                            if (state.equalsIgnoreCase("") || carrier.equalsIgnoreCase("")) {
                                simDataListener.onLocation("");

                            } else {
                                simDataListener.onLocation(state + ", " + carrier);

                            }

                            simDataListener.onCarrier(carrier);

                            simDataListener.onState(state);


                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {

                    Log.d("error", "Error simdata get :- " + e.getMessage());
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.d("ErrorPrint", "getSimError :- " + e.getMessage());
        } finally {
            // The database is closed before onComplete, so the listener hears of completion only
            // after the database is released.
            mDatabaseHelper.close();

            simDataListener.onComplete();

        }
    }

    public interface SimDataMarker {
    }
}
