package com.elvalia.facearlib;

import android.graphics.Bitmap;

import app.filter.FilterRenderer;
import com.elvalia.facearlib.gl.FaceRenderParams;
import com.elvalia.facearlib.gl.UlsRenderer;
import com.elvalia.facearlib.tracker.CameraThread;
import com.elvalia.facearlib.tracker.FaceTrackerThread;
import com.elvalia.facearlib.tracker.FrameSlot;
import com.elvalia.facearlib.tracker.FrameSlotRegistry;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Static entry points. They write per-id frame slots into FrameSlotRegistry and forward effect
 * settings to FilterRenderer and UlsRenderer.
 */
public class FaceLib {
    /**
     * data[0] and data[1] become rotation and orientation, so data needs at least two entries.
     * rowStride is stored as the slot height, and the slot is marked ready.
     */
    public static void applyFaceEffect(int id, String name, long time, int[] data,
                                       int rowStride, int dataType, boolean flip, float imageScale) {
        applyFaceFrame(id, name, time, data[0], data[1], flip,
                imageScale);
        // This reads back the slot that applyFaceFrame just stored for id, so it must come after
        // that call.
        FrameSlot slot = FrameSlotRegistry.getSecondarySlot(id);
        slot.height = rowStride;
        slot.dataType = dataType;
        slot.ready = true;
    }

    public static void applyFaceMask(int id, String name, long time, int[] data, int width,
                                     boolean flip, float imageScale) {
        // Same flow as applyFaceEffect, but this stores width and leaves the slot not ready.
        applyFaceFrame(id, name, time, data[0], data[1], flip,
                imageScale);
        FrameSlot slot = FrameSlotRegistry.getSecondarySlot(id);
        slot.width = width;
        slot.ready = false;
    }

    /**
     * Clears only id 10, which disableAllTracks does not cover.
     */
    public static void disableSession() {
        FrameSlotRegistry.getPrimarySlot(10).enabled = false;
        FrameSlotRegistry.getSecondarySlot(10).enabled = false;
    }

    public interface FrameCallback {
        void onFrame(ByteBuffer[] yuvData, int id, int faceCount, Bitmap bitmap);
    }

    /**
     * Builds a fresh slot on each call and replaces the secondary slot for id. The primary slot is
     * left as it is.
     */
    private static void applyFaceFrame(int id, String name, long time, int rotation, int orientation,
                                       boolean flip, float imageScale) {
        FrameSlot slot = new FrameSlot();
        slot.scale = imageScale;
        if (slot.label != name) {
            slot.label = name;
            slot.timestamp = time;
            slot.rotation = rotation;
            slot.orientation = orientation;
            slot.texture = new FaceRenderParams(1.0F, 1.0F);

            // configure reads rotation and orientation from the slot, so they must be assigned
            // first.
            slot.texture.configure(time, slot.rotation, slot.orientation);
        }
        slot.flipped = flip;
        slot.enabled = true;
        FrameSlotRegistry.setSecondarySlot(id, slot);
    }

    public static void disableAllTracks() {
        // Covers ids 0 to 9. Id 10 is cleared by disableSession.
        for (int i = 0; i < 10; i++) {
            disableTrack(i);
        }
    }

    public static void disableTrack(int id) {
        FrameSlotRegistry.getPrimarySlot(id).enabled = false;
        FrameSlotRegistry.getSecondarySlot(id).enabled = false;
    }

    public static void setStatusListener(StatusListener listener) {
        FaceTrackerThread.setDetectionListener(listener);
    }

    public interface StatusListener extends com.elvalia.facearlib.StatusListener {
        void onReleased();

        void onReady();
    }

    public static void setActionListener(ActionListener listener) {
        CameraThread.setCameraStateListener(listener);
    }

    public interface ActionListener {
        void onStop();

        void onStart();
    }

    /**
     * A non-null path to a missing file makes no call at all, while null is passed on to the
     * renderer.
     */
    public static void loadTexture(String path) {
        if (path != null) {
            if (new File(path).exists())
                UlsRenderer.loadTexture(path);
        } else
            UlsRenderer.loadTexture(null);
    }

    public static void setSize(int size) {
        FilterRenderer.EffectSettings.setSize(size);
    }

    public static void setPoints(int[] points) {
        FilterRenderer.EffectSettings.setPoints(points);
    }

    public static void setMode(int i) {
        FilterRenderer.EffectSettings.setMode(i);
    }

    public static void setEnabled(boolean b) {
        // The flag is passed on as 1.0 or 0.0.
        FilterRenderer.EffectSettings.setEnabled(b ? 1.0f : 0.0f);
    }

    public static void setContrast(float c) {
        FilterRenderer.EffectSettings.setContrast(c);
    }

    public static void setBrightness(float b) {
        FilterRenderer.EffectSettings.setBrightness(b);
    }

    public static void setAlpha(float a) {
        FilterRenderer.EffectStrength.setAlpha(a);
    }

    public static void setIntensityLevel(int level) {
        FilterRenderer.EffectStrength.setLevel(level);
    }

    /**
     * The original face is the effect switched off.
     */
    public static void setOriginal(boolean original) {
        setEnabled(!original);
    }

    public static void setEffectMode(int mode) {
        FilterRenderer.EffectSettings.setEffectMode(mode);
    }

    public static void setLiftAmount(float amount) {
        FilterRenderer.EffectSettings.setLiftAmount(amount);
    }

    public static void setShapeAmount(float amount) {
        FilterRenderer.EffectSettings.setShapeAmount(amount);
    }

    public static void setOffsetX(float offset) {
        FilterRenderer.EffectSettings.setOffsetX(offset);
    }

    public static void setOffsetY(float offset) {
        FilterRenderer.EffectSettings.setOffsetY(offset);
    }

    public static void setAutoAdjust(boolean autoAdjust) {
        FilterRenderer.EffectSettings.setAutoAdjust(autoAdjust);
    }

    /**
     * Does nothing while the session or its model loader is null.
     */
    public static void loadModel(InputStream inputStream) {
        if (UlsRenderer.session != null && UlsRenderer.session.getModelLoader() != null)
            UlsRenderer.session.getModelLoader().load(inputStream);
    }

    /**
     * renderingStarted is set only after start has been called, and only when both the session and
     * the source exist.
     */
    public static void startRendering() {
        if (UlsRenderer.session != null && UlsRenderer.source != null) {
            UlsRenderer.session.start(UlsRenderer.source.getInput());
            UlsRenderer.renderingStarted = true;
        }
    }
}
