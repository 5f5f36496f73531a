/*
 * Checks and requests the INTERNET permission for the activity passed in, using request code 123
 * so results can be matched in onRequestPermissionsResult.
 */
package com.pelderix.alphadev.saptagiri;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

public class getPermissions {
    private static final int PERMS_REQUEST_CODE = 123;
    private final Activity activity;

    public getPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission() {
        // Returns false at the first permission not granted; the list holds only INTERNET.
        for (String perms : new String[]{
                android.Manifest.permission.INTERNET}) {
            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    private int checkCallingOrSelfPermission(String perms) {
        return activity.checkCallingOrSelfPermission(perms);
    }
    public void requestPermissions(String[] strings, int permsRequestCode) {
        String[] permissions = {
                android.Manifest.permission.INTERNET
        };

        // Runtime requests exist only from API 23 (M), so on older versions nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, PERMS_REQUEST_CODE);
        }
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allPermissionsGranted = true;
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                for (int res : grantResults) {
                    // The flag stays true only if every result is granted, and an empty results
                    // array leaves it true.
                    allPermissionsGranted &= res == PackageManager.PERMISSION_GRANTED;
                }
                break;
            default:
                // Results for any other request code are treated as not granted.
                allPermissionsGranted = false;
                break;
        }

    }
}
