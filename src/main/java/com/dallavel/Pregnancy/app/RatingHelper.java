/*
 * Shows the rate-the-app dialog unless the caller's opt-out flag is already set. Both rating and
 * opting out set that flag, so the dialog is skipped on later calls. The flag key depends on the
 * caller, so the two prompts are silenced independently. The rate button also opens the app's
 * store page through StartActivity.
 */
package com.dallavel.Pregnancy.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dallavel.Pregnancy.Activities.StartActivity;
import com.dallavel.Pregnancy.R;

/**
 * Asks the user to rate the app in the store. The prompt of the "showRating" launch action keeps
 * its "don't ask again" under dontshowagain1, the ordinary prompt under dontshowagain.
 */
public class RatingHelper {

    public static void show(final Activity activity, boolean fromShowRating) {
        final SharedPreferences prefs = activity.getSharedPreferences(AppSettings.PREFERENCES_NAME, Activity.MODE_PRIVATE);
        // Example: show(activity, true) reads and writes dontshowagain1 only, leaving the
        // dontshowagain choice untouched.
        final String dontShowKey = fromShowRating ? "dontshowagain1" : "dontshowagain";
        if (prefs.getBoolean(dontShowKey, false))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage("إذا أعجبك التطبيق يرجى تقييمه في المتجر، شكراً لدعمك");
        builder.setPositiveButton("تقييم التطبيق", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // commit writes synchronously, so the flag is stored before the store page opens.
                prefs.edit().putBoolean(dontShowKey, true).commit();
                StartActivity.openStorePage(activity, activity.getPackageName());
            }
        });
        // A null listener only closes the dialog and leaves the flag unset, so the prompt returns
        // on a later call.
        builder.setNeutralButton("لاحقاً", null);
        builder.setNegativeButton("لا تسألني مرة أخرى", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prefs.edit().putBoolean(dontShowKey, true).commit();
            }
        });
        builder.show();
    }
}
