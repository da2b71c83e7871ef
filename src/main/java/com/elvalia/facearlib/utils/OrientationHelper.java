/*
 * Listens to the orientation sensor from construction on, when the device can report it, and keeps
 * the last reading snapped to the nearest multiple of 90 for getOrientation.
 */
package com.elvalia.facearlib.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held, rounded to 0, 90, 180 or 270 degrees, so the tracker can turn
 * its face search to match.
 */
public class OrientationHelper extends OrientationEventListener {

    /**
     * Stays 0 until a known reading arrives; volatile so a reader on another thread sees the
     * latest value.
     */
    private volatile int orientation = 0;

    public OrientationHelper(Context context) {
        super(context);
        if (canDetectOrientation()) {
            enable();
        }
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // 44 rounds to 0, 46 to 90 and 359 back to 0.
        orientation = ((degrees + 45) / 90 * 90) % 360;
    }

    public int getOrientation() {
        return orientation;
    }
}
