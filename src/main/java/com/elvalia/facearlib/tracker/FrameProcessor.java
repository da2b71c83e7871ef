/*
 * Converts the first frame buffer into an ARGB_8888 bitmap kept in UlsRenderer.frameInfo. Width
 * and height come from UlsRenderer's output size, swapped when the output is rotated. The bitmap
 * is reused when its size matches and replaced otherwise. ARGB data is copied straight in, while
 * NV21 and I420 data are converted pixel by pixel with integer YUV-to-RGB arithmetic. Missing
 * buffers, a zero size or too little data leave frameInfo as it was.
 */
package com.elvalia.facearlib.tracker;

import android.graphics.Bitmap;

import com.elvalia.facearlib.gl.UlsRenderer;

import java.nio.ByteBuffer;

/**
 * Turns a published frame (I420, NV21 or ARGB bytes in buffers[0]) back into the bitmap
 * UlsRenderer.frameInfo, which the dispatcher hands to its listeners with the next frame.
 */
public class FrameProcessor {

    public static void process(UlsRenderer.ImageDataType dataType, ByteBuffer[] buffers, FrameDispatcher dispatcher) {
        if (buffers == null || buffers[0] == null) {
            return;
        }
        int width = UlsRenderer.rotateOutput ? UlsRenderer.outputHeight : UlsRenderer.outputWidth;
        // With rotateOutput, an output of 640 by 480 gives a bitmap of 480 by 640.
        int height = UlsRenderer.rotateOutput ? UlsRenderer.outputWidth : UlsRenderer.outputHeight;
        if (width <= 0 || height <= 0) {
            return;
        }
        // A duplicate has its own position, so reading it does not move the caller's buffer.
        ByteBuffer buffer = buffers[0].duplicate();
        buffer.rewind();
        Bitmap bitmap = UlsRenderer.frameInfo;
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (dataType == UlsRenderer.ImageDataType.ARGB) {
            // Four bytes per pixel are needed; for example, 640 by 480 needs 1228800.
            if (buffer.remaining() < width * height * 4) {
                return;
            }
            bitmap.copyPixelsFromBuffer(buffer);
        } else {
            byte[] yuv = new byte[buffer.remaining()];
            buffer.get(yuv);
            // 4:2:0 data needs 1.5 bytes per pixel: 460800 for 640 by 480.
            if (yuv.length < width * height * 3 / 2) {
                return;
            }
            int[] argb = new int[width * height];
            int frameSize = width * height;
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    int y = (yuv[row * width + column] & 0xff) - 16;
                    int u;
                    int v;
                    // Index into a quarter-size chroma plane: at width 8, row 3 and column 5 give
                    // 1 * 4 + 2 = 6.
                    int chroma = (row / 2) * (width / 2) + column / 2;
                    if (dataType == UlsRenderer.ImageDataType.NV21) {
                        // interleaved V then U after the Y plane
                        int index = frameSize + (row / 2) * width + (column & ~1);
                        v = (yuv[index] & 0xff) - 128;
                        u = (yuv[index + 1] & 0xff) - 128;
                    } else {
                        // a U plane, then a V plane, each a quarter of the Y plane
                        u = (yuv[frameSize + chroma] & 0xff) - 128;
                        v = (yuv[frameSize + frameSize / 4 + chroma] & 0xff) - 128;
                    }
                    // The coefficients are scaled by 1024, and the shift by 10 removes that. A Y
                    // byte of 235 with U and V at 128 gives 219 * 1192 >> 10 = 254 in each
                    // channel, and Y below 16 is floored to black.
                    int y1192 = 1192 * Math.max(y, 0);
                    int r = clamp((y1192 + 1634 * v) >> 10);
                    int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                    int b = clamp((y1192 + 2066 * u) >> 10);
                    argb[row * width + column] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        }
        UlsRenderer.frameInfo = bitmap;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
