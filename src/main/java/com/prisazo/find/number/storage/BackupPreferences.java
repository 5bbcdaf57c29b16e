/*
 * Stores the list of contact backups as one Gson JSON string in a private preferences file, next
 * to the time of the latest backup; one shared instance, created on first request, holds these
 * preferences, and addBackup reads the whole list, appends and writes both values back in one
 * commit.
 */
package com.prisazo.find.number.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisazo.find.number.Model.ContactSummary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps the list of contact backups (as Gson JSON) and the time of the latest one.
 */
public class BackupPreferences {

    private static BackupPreferences instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * The TypeToken keeps the generic element type, so Gson rebuilds ContactSummary objects rather
     * than plain maps.
     */
    private final Type listType = new TypeToken<ArrayList<ContactSummary>>() {
    }.getType();

    private BackupPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("BackupPreferences", Context.MODE_PRIVATE);
    }

    public static synchronized BackupPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new BackupPreferences(context);
        }
        return instance;
    }

    /**
     * Epoch milliseconds as text, or null when no backup has been made.
     */
    public String getLatestBackupTime() {
        return prefs.getString("latest_backup_time", null);
    }

    public ArrayList<ContactSummary> getBackups() {
        ArrayList<ContactSummary> backups = gson.fromJson(prefs.getString("backup_list", ""), listType);
        // With no stored list the read yields null, so an empty list is returned instead.
        if (backups == null) {
            backups = new ArrayList<>();
        }
        return backups;
    }

    /**
     * Synchronized because it reads, appends and rewrites the whole list; two overlapping adds
     * could otherwise lose one backup.
     */
    public synchronized void addBackup(ContactSummary contactSummary) {
        ArrayList<ContactSummary> backups = getBackups();
        backups.add(contactSummary);
        // List and time go in one edit, so they are saved together.
        prefs.edit()
                .putString("backup_list", gson.toJson(backups, listType))
                .putString("latest_backup_time", String.valueOf(System.currentTimeMillis()))
                .commit();
    }
}
