/*
 * Sizes and saves photos for the editors. maxSizeForMemory caps a photo's longest side from the
 * heap limit, and saveImage writes a finished bitmap to app storage.
 */
package com.elvalia.photolib;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo helpers shared by the start screen and the editors it opens.
 */
public class PhotoUtility {

    /**
     * The app's flavor; the start screen sets it before it opens an editor.
     */
    public static String flavor;

    /**
     * An editor holds about this many full-size ARGB copies of its photo at once.
     */
    static final int BITMAPS_PER_PHOTO = 6;

    /**
     * The longest side, in pixels, that an editor may give each of photoCount photos so that
     * their bitmaps fit in the app's heap, never more than maxSize. largeHeap reads the large
     * memory class. The flavor does not change the rule.
     */
    public static int maxSizeForMemory(Context context, int photoCount, float maxSize, boolean largeHeap, String flavor) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A memory class is in megabytes. Zero or less means none was reported, and then only the
        // runtime limit counts.
        int memoryClass = largeHeap ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass();
        long bytes = Runtime.getRuntime().maxMemory();
        if (memoryClass > 0) {
            bytes = Math.min(bytes, memoryClass * 1024L * 1024L);
        }
        // Each pixel takes 4 bytes, times BITMAPS_PER_PHOTO copies, and the side of a square that
        // fits is solved for. Example: a 256 MB limit and two photos give sqrt(268435456 / 48) ≈
        // 2364.8, returned as 2364 unless maxSize is smaller. A photoCount of zero or less counts
        // as one.
        double side = Math.sqrt(bytes / (4.0 * BITMAPS_PER_PHOTO * Math.max(1, photoCount)));
        return (int) Math.min(side, maxSize);
    }

    /**
     * Saves the bitmap as a JPEG in the app's pictures folder and returns its path, or null when
     * it could not be written.
     */
    public static String saveImage(Context context, Bitmap bitmap, String prefix) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when shared storage is not available, so the private
        // files folder is used instead.
        if (folder == null) {
            folder = context.getFilesDir();
        }
        // The file name is prefix, then the time in milliseconds, then .jpg, which keeps
        // successive saves apart.
        File file = new File(folder, prefix + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 95. Try-with-resources closes the stream whether or not
            // writing fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
