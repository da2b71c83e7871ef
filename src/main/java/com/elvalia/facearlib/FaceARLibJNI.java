/*
 * Keeps decoded sticker frames in a static map from long handles to bitmaps. a() opens an empty
 * slot, a(path, handle, size) fills or replaces its pixels, getFrame reads them for the renderer,
 * and a(handle) drops the slot. Every method is synchronized on the class, so the thread that
 * loads frames and the render thread work on one map under one lock.
 */
package com.elvalia.facearlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's own image store, in Java: a handle names a slot that holds the pixels of one
 * sticker frame, loaded from a PNG file, until it is freed.
 */
public class FaceARLibJNI {

    private static final Map<Long, Bitmap> frames = new HashMap<>();
    /**
     * Handles start at 1 and only grow, so a freed handle is not handed out again for a new slot.
     */
    private static long nextHandle = 1;

    /** Creates an empty slot and returns its handle. */
    public static synchronized long a() {
        long handle = nextHandle++;
        frames.put(handle, null);
        return handle;
    }

    /**
     * Loads the PNG at path into the slot, writes its width and height into size[0] and size[1],
     * and returns whether it loaded. A missing file or freed handle returns false.
     */
    public static synchronized boolean a(String path, long handle, int[] size) {
        if (!frames.containsKey(handle)) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        // Replacing a frame recycles the slot's earlier bitmap, so a caller still holding that
        // bitmap from getFrame must not draw it after a reload.
        Bitmap old = frames.put(handle, bitmap);
        if (old != null && old != bitmap) {
            old.recycle();
        }
        size[0] = bitmap.getWidth();
        size[1] = bitmap.getHeight();
        return true;
    }

    /** Frees the slot and its pixels. */
    public static synchronized void a(long handle) {
        Bitmap bitmap = frames.remove(handle);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /** The pixels held by the slot, or null when none are loaded. */
    public static synchronized Bitmap getFrame(long handle) {
        return frames.get(handle);
    }
}
