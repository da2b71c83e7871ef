/*
 * Compares the installed version name with the one last stored in private shared preferences. It
 * builds a dialog that stores the current name when OK is pressed. A caller checks isNewVersion,
 * then shows createDialog.
 */
package com.elvalia.facearlib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.elvalia.facearlib.R;

/**
 * Tells whether this version of the app runs for the first time and shows what is new in it. The
 * version is remembered once the dialog is closed.
 */
public class ChangeLog {

    private static final String PREFS = "face_camera_changelog";
    private static final String KEY_VERSION = "last_version";

    private final Context context;
    private final SharedPreferences prefs;
    private final String currentVersion;

    public ChangeLog(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String version;
        // Any lookup failure, or a null version name, leaves the empty string.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        this.currentVersion = version == null ? "" : version;
    }

    public boolean isNewVersion() {
        // A version that was never stored reads as empty, so with nothing stored and an empty
        // current version the result is false.
        return !currentVersion.equals(prefs.getString(KEY_VERSION, ""));
    }

    public AlertDialog createDialog() {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.changelog_title) + " " + currentVersion)
                .setMessage(R.string.changelog_text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putString(KEY_VERSION, currentVersion).apply();
                    }
                }).create();
    }
}
