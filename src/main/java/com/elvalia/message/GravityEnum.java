/*
 * Maps a horizontal alignment choice to an Android Gravity flag and to a View text-alignment
 * constant. The layout-direction-aware START and END gravities are used only where right-to-left
 * layout is supported, with plain LEFT and RIGHT before that.
 */
package com.elvalia.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

public enum GravityEnum {
    START,
    CENTER,
    END;

    private static final boolean supportsRtl;

    static {
        // Right-to-left layout support starts at API 17 (JELLY_BEAN_MR1); this is computed once
        // when the enum class loads.
        supportsRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @SuppressLint("RtlHardcoded")
    public int toGravity() {
        switch (this) {
            // Each of the three constants has its own case, so none of them reaches this branch.
            default:
                throw new IllegalStateException("Invalid gravity constant");
            case START:
                return supportsRtl ? Gravity.START : Gravity.LEFT;
            case END:
                return supportsRtl ? Gravity.END : Gravity.RIGHT;
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
        }
    }

    /**
     * Text alignment constants exist only from API 17, so callers check the version first; START
     * takes the default branch.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public int toTextAlignment() {
        switch (this) {
            default:
                return View.TEXT_ALIGNMENT_VIEW_START;
            case END:
                return View.TEXT_ALIGNMENT_VIEW_END;
            case CENTER:
                return View.TEXT_ALIGNMENT_CENTER;
        }
    }
}
