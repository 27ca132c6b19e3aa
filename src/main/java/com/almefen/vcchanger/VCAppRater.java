/*
 * Records each launch in the "app_rater" preferences and then always builds and shows the rate
 * prompt from the caller's layout and button ids. The prompt's buttons write to the same
 * preferences and close it. Nothing here decides whether the prompt should appear.
 */
package com.almefen.vcchanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches in the "app_rater" preferences that VCMyCreation.rateDialog reads, with the same
 * defaults (1 for the counts, 0 for the times), and shows the rate prompt.
 */
public class VCAppRater {

    /**
     * Records this launch, then shows layoutId. never raises never_count, remind me only closes,
     * rate now raises rate_count and opens the app's store page; each closes the prompt.
     */
    public static void app_launched(Activity activity, int layoutId, int neverId, int remindMeId, int rateNowId) {
        SharedPreferences sp = activity.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        // A stored value of 0 means no first launch was recorded yet, so the first launch time is
        // written once and kept on later launches.
        if (sp.getLong("first_launch_date_time", 0) == 0) {
            editor.putLong("first_launch_date_time", now);
        }
        editor.putLong("launch_date_time", now);
        // The count starts from a default of 1, so the first launch stores 2, the second 3, and so
        // on.
        editor.putInt("total_launch_count", sp.getInt("total_launch_count", 1) + 1);
        editor.apply();

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layoutId);
        dialog.findViewById(neverId).setOnClickListener(v -> {
            // This uses the same default of 1, so the first "never" tap stores 2.
            sp.edit().putInt("never_count", sp.getInt("never_count", 1) + 1).apply();
            dialog.dismiss();
        });
        dialog.findViewById(remindMeId).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(rateNowId).setOnClickListener(v -> {
            sp.edit().putInt("rate_count", sp.getInt("rate_count", 1) + 1).apply();
            // The store link is built from the running package name, so it points at whatever id
            // the app is installed under.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            dialog.dismiss();
        });
        dialog.show();
    }
}
