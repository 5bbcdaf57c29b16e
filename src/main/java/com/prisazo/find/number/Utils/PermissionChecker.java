/*
 * Checks the runtime permissions for reading contacts and listing accounts. Each method returns
 * true when the permission is granted, or when the device runs below API 23, where permissions are
 * granted at install. When a permission is missing, it requests it through ActivityCompat and
 * returns false right away. The user's answer arrives later in the activity's
 * onRequestPermissionsResult, with request code 103 for contacts or 105 for accounts. The held
 * context must be an AppCompatActivity whenever a request is made, because it is cast to one.
 */
package com.prisazo.find.number.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class PermissionChecker {

    public final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean hasContactsPermission() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read", "Permission is granted");
                isGranted = true;
            } else {
                Log.v("Contact Read", "Permission is revoked");
                // The permission dialog is asynchronous, so false here means "not granted yet",
                // and callers must check again after the result callback.
                android.support.v4.app.ActivityCompat.requestPermissions((android.support.v7.app.AppCompatActivity) context,
                        new String[]{Manifest.permission.READ_CONTACTS}, 103);
                isGranted = false;
            }

        } else { //permission is automatically granted on sdk<23 upon installation
            isGranted = true;
        }
        return isGranted;
    }

    public boolean hasAccountsPermission() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                isGranted = true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                android.support.v4.app.ActivityCompat.requestPermissions((android.support.v7.app.AppCompatActivity) context,
                        new String[]{Manifest.permission.GET_ACCOUNTS}, 105);
                isGranted = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            isGranted = true;
        }
        return isGranted;
    }
}
