/*
 * Holds an update check that Gson reads from a JSON file: a version code, a severity code compared
 * with the UPDATE_ constants, and named store messages. loadFromJson builds the whole instance, so
 * these fields are set only from the file.
 */
package com.elvalia.message;

import android.util.Log;

import com.google.gson.Gson;
import com.elvalia.photoactivity.PlayStoreVersionMessage;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class VersionModel {
    /**
     * Severity values for errorCode; PlayStoreVersionDialog finishes its activity only for
     * UPDATE_FATAL.
     */
    public final static int UPDATE_FATAL = 0;
    public final static int UPDATE_NORMAL = 1;
    public final static int UPDATE_TRIVIAL = 2;
    static final String TAG = VersionModel.class.getSimpleName();

    /**
     * Gson fills these private fields by reflection, so the JSON keys must match the field names
     * exactly.
     */
    private int versionCode;
    private int errorCode;
    private PlayStoreVersionMessage[] playStoreVersionMessages;

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the first non-null message with an equal name, and otherwise falls back to the first
     * array entry; it returns null only when the array is absent.
     */
    public PlayStoreVersionMessage getPlayStoreMessage(String name) {
        if (playStoreVersionMessages != null) {
            for (PlayStoreVersionMessage msg : playStoreVersionMessages) {
                if (msg != null && msg.getName().equals(name))
                    return msg;
            }
            return playStoreVersionMessages[0];
        }

        return null;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public static VersionModel loadFromJson(String filePath) {
        FileInputStream fstream;
        try {
            fstream = new FileInputStream(filePath);
            DataInputStream in = new DataInputStream(fstream);
            // Bytes are decoded with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            // Lines are joined without their line breaks, which JSON treats as optional whitespace
            // between tokens.
            String json = "";

            while ((strLine = br.readLine()) != null) {
                json += strLine;
            }

            in.close();

            return new Gson().fromJson(json, VersionModel.class);
        } catch (Exception e) {
            // Any failure, from a missing file to malformed JSON, is logged and turned into a null
            // return.
            Log.e(TAG, "Error: " + e.getMessage());
            return null;
        }
    }
}
