/*
 * Flattens two arrays of affine coefficient sets into float arrays, six floats per entry, and
 * passes them to native warp routines on MaquiagemJNI together with the image size and a clip
 * rectangle. Each call rebuilds both rectangles at full image size, then lets a subclass narrow
 * clipRect through onRectReady before the native call reads it. applyWarp picks a native route by
 * renderMode, and applyWarpInPlace uses a shorter native overload that takes no rectangle.
 */
package com.elvalia.maquiagem;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

/**
 * Base class for effects that warp a bitmap in native code
 * using source and destination affine coefficients.
 */
public abstract class MakeupEffect {
    protected Rect clipRect;
    protected Rect imageRect;
    /**
     * degree goes only to the warpBitmap route, where the other applyWarp route passes 1.
     * renderMode 0 selects warpBitmap, and any other value selects the direct native call.
     */
    protected int degree = 3, renderMode = 1;
    public Bitmap applyWarp(Bitmap dstImage, int imageWidth, int imageHeight, FaceLines.AffineCoefficients []lines, FaceLines.AffineCoefficients []nlines) {
        Log.d("DEBUG", "width = " + imageWidth + "  height = " + imageHeight);
        imageRect = new Rect(0,0, imageWidth, imageHeight);
        clipRect = new Rect(0,0, imageWidth, imageHeight);
        // Subclasses adjust clipRect here, so this call must come before the native call reads the
        // rectangle.
        onRectReady(clipRect);
        // Entry i fills slots i*6 to i*6+5 in the order m00, m10, m01, m11, m02, m12; entry 2, for
        // example, starts at index 12.
        float []srcpts = new float[lines.length * 6];
        for (int i = 0; i < lines.length; i++) {
            srcpts[i*6] = lines[i].m00;
            srcpts[i*6+1] = lines[i].m10;
            srcpts[i*6+2] = lines[i].m01;
            srcpts[i*6+3] = lines[i].m11;
            srcpts[i*6+4] = lines[i].m02;
            srcpts[i*6+5] = lines[i].m12;
        }

        float []dstpts = new float[nlines.length * 6];
        for (int i = 0; i < nlines.length; i++) {
            dstpts[i*6] = nlines[i].m00;
            dstpts[i*6+1] = nlines[i].m10;
            dstpts[i*6+2] = nlines[i].m01;
            dstpts[i*6+3] = nlines[i].m11;
            dstpts[i*6+4] = nlines[i].m02;
            dstpts[i*6+5] = nlines[i].m12;
        }

        if (renderMode == 0) {
            dstImage = warpBitmap(imageWidth, imageHeight, dstImage, clipRect, srcpts, dstpts);
        } else {
            // w and h are the right and bottom edges, not the width and height. For a clip of (10,
            // 20, 110, 220), w is 110 and h is 220.
            int w = clipRect.right;
            int h = clipRect.bottom;
            int[] buff = new int[w];
            float[] alpha = new float[2];
            MaquiagemJNI.a(imageWidth, imageHeight, dstImage, imageWidth, imageHeight, imageWidth - 1, imageHeight - 1, w, h, clipRect.left, clipRect.top, buff, alpha, 1, srcpts, dstpts);
        }

        return dstImage;
    }

    /**
     * Builds the same rectangles and packed arrays as applyWarp, but the native overload it calls
     * gets only the bitmap, its size and the two arrays.
     */
    public void applyWarpInPlace(Bitmap dstImage, int imageWidth, int imageHeight, FaceLines.AffineCoefficients []lines, FaceLines.AffineCoefficients []nlines) {
        Log.d("DEBUG", "width = " + imageWidth + "  height = " + imageHeight);
        imageRect = new Rect(0,0, imageWidth, imageHeight);
        clipRect = new Rect(0,0, imageWidth, imageHeight);
        onRectReady(clipRect);
        float []srcpts = new float[lines.length * 6];
        for (int i = 0; i < lines.length; i++) {
            srcpts[i*6] = lines[i].m00;
            srcpts[i*6+1] = lines[i].m10;
            srcpts[i*6+2] = lines[i].m01;
            srcpts[i*6+3] = lines[i].m11;
            srcpts[i*6+4] = lines[i].m02;
            srcpts[i*6+5] = lines[i].m12;
        }

        float []dstpts = new float[nlines.length * 6];
        for (int i = 0; i < nlines.length; i++) {
            dstpts[i*6] = nlines[i].m00;
            dstpts[i*6+1] = nlines[i].m10;
            dstpts[i*6+2] = nlines[i].m01;
            dstpts[i*6+3] = nlines[i].m11;
            dstpts[i*6+4] = nlines[i].m02;
            dstpts[i*6+5] = nlines[i].m12;
        }

        MaquiagemJNI.a(dstImage, imageWidth, imageHeight, srcpts, dstpts);
    }

    protected Bitmap warpBitmap(int imageWidth, int imageHeight, Bitmap dstImage, Rect rect, float[] srcpts, float[] dstpts) {
        int w = rect.right;
        int h = rect.bottom;
        int[] buff = new int[w];
        int []channel = new int[4];
        float []alpha = new float[2];
        MaquiagemJNI.a(imageWidth, imageHeight, dstImage, imageWidth, imageHeight, w, h, rect.left, rect.top, buff, channel, alpha, degree, srcpts, dstpts);
        return dstImage;
    }

    /**
     * Hook that runs before the warp; the default leaves the full-image rectangle unchanged.
     */
    protected void onRectReady(Rect rect) {
    }
}
