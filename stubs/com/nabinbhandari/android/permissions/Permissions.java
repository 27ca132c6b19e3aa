/*
 * Replacement for the permissions helper library, which no registry here serves. It asks the
 * platform and grants nothing itself; it shows no rationale or settings dialog.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {

    /**
     * onGranted when the platform holds every permission; otherwise the missing ones are requested
     * (where the context is an Activity) and passed to onDenied.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), 1);
        }
        // onDenied runs at once, before the user answers the request, whereas the library calls
        // back only after the answer.
        handler.onDenied(context, denied);
    }

    /** Dialog titles; kept by nothing, since no dialog is shown. */
    public static class Options {

        public Options setRationaleDialogTitle(String title) {
            return this;
        }

        public Options setSettingsDialogTitle(String title) {
            return this;
        }
    }
}
