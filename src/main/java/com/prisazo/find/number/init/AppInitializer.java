package com.prisazo.find.number.init;

import android.content.Context;
import android.util.Log;

import com.prisazo.find.number.database.DatabaseHelper;

/**
 * Prepares the app at start: the local number-series database is created and filled once, so
 * later lookups find it ready.
 */
public class AppInitializer {

    private final Context context;

    public AppInitializer(Context context) {
        this.context = context;
    }

    public void initialize() {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            databaseHelper.open();
        } catch (Exception e) {
            Log.d("AppInitializer", "Number series not ready :- " + e.getMessage());
        } finally {
            databaseHelper.close();
        }
    }
}
