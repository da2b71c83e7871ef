package com.uls.multifacetrackerlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plain stand-in for the face-tracking SDK's multi-face tracker (the SDK cannot be had here).
 * activate(key) is the SDK's licence check: it always refuses. The stand-in finds no face in the
 * pixels by itself; a test hands it the faces it should report with {@link #setTestFaces}, and
 * findFacesAndAdd/update then place them in the tracking slots that the getters read.
 */
public class UlsMultiTracker {

    /** Pixel layouts the tracker accepts. */
    public enum ImageDataType {
        ARGB, NV21
    }

    /**
     * The shape of one face as the SDK reports it, in the pixels of the image that is tracked:
     * 99 landmarks as x,y pairs (198 floats), the two pupils (left x,y, right x,y), the rotation
     * angles (pitch, yaw, roll), a confidence per landmark and the pose quality.
     */
    public static class Face {
        public float[] shape;
        public float[] pupils;
        public float[] rotationAngles = new float[3];
        public float[] confidence;
        public float poseQuality = 1.0f;
        public float[] gaze = new float[4];

        public Face(float[] shape, float[] pupils) {
            this.shape = shape;
            this.pupils = pupils;
            this.confidence = new float[shape.length / 2];
            Arrays.fill(this.confidence, 1.0f);
        }
    }

    private static volatile List<Face> testFaces = readFaces(System.getProperty("testFaces"));
    private static String lastActivationKey;

    /** Test hook: the faces that the next findFacesAndAdd reports (none by default). */
    public static void setTestFaces(Face... faces) {
        testFaces = new ArrayList<>(Arrays.asList(faces));
    }

    /**
     * Test hook for tries from the start runner: -DtestFaces=FILE hands the stand-in the faces of
     * the file, one a line: the 198 landmark floats, then the 4 pupil floats.
     */
    private static List<Face> readFaces(String file) {
        List<Face> faces = new ArrayList<>();
        if (file == null) return faces;
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
                String[] values = line.trim().split("\\s+");
                if (values.length < 202) continue;
                float[] numbers = new float[202];
                for (int i = 0; i < 202; i++) numbers[i] = Float.parseFloat(values[i]);
                faces.add(new Face(Arrays.copyOf(numbers, 198), Arrays.copyOfRange(numbers, 198, 202)));
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return faces;
    }

    /** Test hook: the key that the last activate call was given. */
    public static String getLastActivationKey() {
        return lastActivationKey;
    }

    private final int maxTracks;
    private final Face[] slots;

    public UlsMultiTracker(Context context, int maxTracks) {
        this.maxTracks = maxTracks;
        this.slots = new Face[maxTracks];
    }

    /** Licence check: this stand-in has no licence server and refuses every key. */
    public boolean activate(String key) {
        lastActivationKey = key;
        return false;
    }

    public boolean initialise() {
        Arrays.fill(slots, null);
        return true;
    }

    /** Adds the handed faces to free slots; returns how many faces were found. */
    public int findFacesAndAdd(byte[] data, int width, int height, int rotation, ImageDataType type) {
        List<Face> handed = testFaces;
        for (Face face : handed) {
            if (Arrays.asList(slots).contains(face)) continue;
            for (int i = 0; i < maxTracks; i++) {
                if (slots[i] == null) {
                    slots[i] = face;
                    break;
                }
            }
        }
        return Math.min(handed.size(), maxTracks);
    }

    /**
     * Tracks the faces in the slots on a new frame; a face that is no longer handed is lost.
     * Returns how many are tracked.
     */
    public int update(byte[] data, int width, int height, ImageDataType type) {
        List<Face> handed = testFaces;
        int tracked = 0;
        for (int i = 0; i < maxTracks; i++) {
            if (slots[i] != null && !handed.contains(slots[i])) slots[i] = null;
            if (slots[i] != null) tracked++;
        }
        return tracked;
    }

    public void resetTracker(int index) {
        slots[index] = null;
    }

    public float[] getShape(int index) {
        return slots[index] == null ? null : slots[index].shape.clone();
    }

    public float[] getConfidence(int index) {
        return slots[index] == null ? null : slots[index].confidence.clone();
    }

    public float[] getPupils(int index) {
        return slots[index] == null || slots[index].pupils == null ? null : slots[index].pupils.clone();
    }

    public float[] getGaze(int index) {
        return slots[index] == null ? null : slots[index].gaze.clone();
    }

    public float[] getRotationAngles(int index) {
        return slots[index] == null ? null : slots[index].rotationAngles.clone();
    }

    public float getPoseQuality(int index) {
        return slots[index] == null ? 0f : slots[index].poseQuality;
    }

    /** The centre of the face's landmarks, in image pixels. */
    public float[] getTranslationInImage(int index) {
        if (slots[index] == null) return null;
        float[] bounds = bounds(slots[index].shape);
        return new float[] {(bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2};
    }

    /** The width of the face's landmarks, in image pixels. */
    public float getScaleInImage(int index) {
        if (slots[index] == null) return 0f;
        float[] bounds = bounds(slots[index].shape);
        return bounds[2] - bounds[0];
    }

    private static float[] bounds(float[] shape) {
        float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i + 1 < shape.length; i += 2) {
            bounds[0] = Math.min(bounds[0], shape[i]);
            bounds[1] = Math.min(bounds[1], shape[i + 1]);
            bounds[2] = Math.max(bounds[2], shape[i]);
            bounds[3] = Math.max(bounds[3], shape[i + 1]);
        }
        return bounds;
    }
}
