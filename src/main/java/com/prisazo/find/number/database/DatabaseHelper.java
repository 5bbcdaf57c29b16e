package com.prisazo.find.number.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Local database of number series: the carrier, country and state that a number's prefix belongs
 * to. The series ship in assets/number_series.csv and are loaded into the table when the database
 * is first created.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "number_series.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SERIES_FILE = "number_series.csv";

    // Lookup rows are read by index: 0 _id, 1 country_code, 2 carrier, 3 prefix, 4 country, 5 state.
    private static final String CREATE_SERIES = "CREATE TABLE number_series (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "country_code INTEGER NOT NULL, carrier TEXT, prefix TEXT NOT NULL, country TEXT, state TEXT)";
    private static final String CREATE_SERIES_INDEX = "CREATE INDEX number_series_code ON number_series (country_code, prefix)";
    private static final String INSERT_SERIES = "INSERT INTO number_series (country_code, prefix, carrier, country, state) VALUES (?, ?, ?, ?, ?)";

    // The longest prefix of the national number wins. The outer join always gives one row, whose
    // columns are all null when no series matches.
    private static final String FIND_NUMBER = "SELECT s._id, s.country_code, s.carrier, s.prefix, s.country, s.state FROM (SELECT 1) "
            + "LEFT JOIN (SELECT * FROM number_series WHERE country_code = ? AND prefix = substr(?, 1, length(prefix)) "
            + "ORDER BY length(prefix) DESC LIMIT 1) s ON 1";

    private final Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SERIES);
        db.execSQL(CREATE_SERIES_INDEX);
        loadSeries(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS number_series");
        onCreate(db);
    }

    /**
     * Reads the series file (header line, then country_code,prefix,carrier,country,state). A
     * failure aborts the creation, so the next open tries again.
     */
    private void loadSeries(SQLiteDatabase db) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SERIES_FILE), "UTF-8"));
            SQLiteStatement insert = db.compileStatement(INSERT_SERIES);
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("")) {
                    continue;
                }
                String[] fields = line.split(",", -1);
                insert.clearBindings();
                insert.bindLong(1, Long.parseLong(fields[0].trim()));
                insert.bindString(2, fields[1].trim());
                insert.bindString(3, fields[2].trim());
                insert.bindString(4, fields[3].trim());
                insert.bindString(5, fields[4].trim());
                insert.executeInsert();
            }
            insert.close();
        } catch (IOException e) {
            throw new SQLException("number series not loaded :- " + e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Opens the database, creating and filling it on first use. Calling it again while open does
     * nothing.
     */
    public void open() throws SQLException {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    /**
     * Finds the series of a national number (non-digits are ignored). The cursor always holds one
     * row; column 0 is null when nothing matches.
     */
    public Cursor findNumber(int countryCode, String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return database.rawQuery(FIND_NUMBER, new String[]{String.valueOf(countryCode), digits});
    }
}
