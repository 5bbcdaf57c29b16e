package com.prisazo.find.number;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A content provider for tests that stands in for a system one (contacts, call log). A query on a
 * path gets the rows put there; with a selection argument, only the rows whose first column equals
 * it. Other paths give no cursor. Inserts and deletes (applyBatch included) are kept, as text, in writes.
 */
public class TestRows extends ContentProvider {
    private final Map<String, String[]> columns = new HashMap<>();
    private final Map<String, Object[][]> rows = new HashMap<>();
    public final List<String> writes = new ArrayList<>();

    public static TestRows serve(String authority) {
        return Robolectric.setupContentProvider(TestRows.class, authority);
    }

    public TestRows put(String path, String[] columns, Object[]... rows) {
        this.columns.put(path, columns);
        this.rows.put(path, rows);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        if (!columns.containsKey(path)) {
            return null;
        }
        MatrixCursor result = new MatrixCursor(columns.get(path));
        for (Object[] row : rows.get(path)) {
            if (selectionArgs == null || selectionArgs[0].equals(String.valueOf(row[0]))) {
                result.addRow(row);
            }
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> value : values.valueSet()) {
            sorted.put(value.getKey(), value.getValue());
        }
        writes.add("insert " + uri.getPath().substring(1) + " " + sorted);
        return ContentUris.withAppendedId(uri, writes.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        writes.add("delete " + uri.getPath().substring(1) + " " + selection + " " + Arrays.toString(selectionArgs));
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
