/*
 * Runs a rate-the-app prompt off a launch counter kept in the private "appirater" preferences.
 * appLaunched must be called once per launch: it bumps the counter and, from the fifth launch on,
 * shows the dialog on every launch. The dialog's buttons write back to the same preferences,
 * either ending the prompts for good or restarting the count.
 */
package com.elvalia.ratelib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import gov.galtaria.makefiltre.R;

/**
 * Counts the app's launches and, from the LAUNCHES_UNTIL_PROMPT-th on, asks the user to rate the
 * app, until the user rates it or says no.
 */
public class AppiraterBase {
    static final int LAUNCHES_UNTIL_PROMPT = 5;
    static final String PREFS_NAME = "appirater";
    static final String LAUNCH_COUNT = "launch_count";
    static final String DONT_SHOW_AGAIN = "dont_show_again";

    public static void appLaunched(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the user has rated or declined, launches are no longer counted.
        if (preferences.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        int launchCount = preferences.getInt(LAUNCH_COUNT, 0) + 1;
        // The count is stored before the dialog shows. A user who leaves the dialog with back
        // therefore sees it again on the next launch.
        preferences.edit().putInt(LAUNCH_COUNT, launchCount).apply();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, preferences);
        }
    }

    /**
     * context must be able to show a dialog and start activities. preferences is the object
     * appLaunched read, so the buttons change the state that the next launch checks.
     */
    static void showRateDialog(final Context context, final SharedPreferences preferences) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.appirater_title)
                .setMessage(R.string.appirater_message)
                .setPositiveButton(R.string.appirater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rating ends the prompts before the store is opened, so they stop even if
                        // no store page can be shown.
                        preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        try {
                            // The market: scheme opens the store app. On a device without one,
                            // ActivityNotFoundException falls back to the store's web page for the
                            // same package.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    }
                })
                .setNeutralButton(R.string.appirater_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later puts the counter back to zero, so the prompt returns after another
                        // LAUNCHES_UNTIL_PROMPT launches (five).
                        preferences.edit().putInt(LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton(R.string.appirater_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining sets the same flag as rating, so from then on appLaunched
                        // stops at its first check.
                        preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
