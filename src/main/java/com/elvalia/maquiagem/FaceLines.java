/*
 * Holds six line sets; warps a bitmap by one of two pairs of them, or a mask by a third pair. Each
 * set is turned into one AffineCoefficients frame per line. The source and destination frame
 * arrays go to applyWarp or applyWarpInPlace, matched by index.
 */
package com.elvalia.maquiagem;

import android.graphics.Bitmap;

/**
 * Pairs of line sets for a feature-based (line pair) warp: the image content along each line of
 * the first set is moved onto the line at the same index of the second set.
 * Base lines go to target lines, outer (template) lines to inner (landmark) lines, and for a mask
 * the right (template) lines go to the left (landmark) lines.
 */
public class FaceLines extends MakeupEffect {

    /**
     * A straight segment from (x1, y1) to (x2, y2), in bitmap pixels.
     */
    public static class LineSegment {
        public float x1, y1, x2, y2;

        public LineSegment(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    /**
     * The frame of a segment as a 2x3 affine matrix: column (m00, m10) runs along the segment,
     * column (m01, m11) is the unit normal and (m02, m12) is the start point. It maps a point
     * (u, v), u along the segment (0 at the start, 1 at the end) and v the distance from it, to
     * bitmap coordinates.
     */
    public static class AffineCoefficients {
        public float m00, m10, m01, m11, m02, m12;

        public AffineCoefficients(LineSegment line) {
            // Example: the line (10, 20) to (13, 24) gives m00 3, m10 4, length 5, normal (-0.8,
            // 0.6) and origin (10, 20). The point u 1, v 5 maps to (10 + 3 - 4, 20 + 4 + 3) = (9,
            // 27).
            float dx = line.x2 - line.x1;
            float dy = line.y2 - line.y1;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            m00 = dx;
            m10 = dy;
            // A zero-length line gets a zero normal instead of a division by zero, so every (u, v)
            // maps onto its start point.
            m01 = length == 0 ? 0 : -dy / length;
            m11 = length == 0 ? 0 : dx / length;
            m02 = line.x1;
            m12 = line.y1;
        }
    }

    private LineSegment[] baseLines;
    private LineSegment[] targetLines;
    private LineSegment[] innerLines;
    private LineSegment[] outerLines;
    private LineSegment[] leftLines;
    private LineSegment[] rightLines;

    /**
     * Warps the bitmap in place: base lines onto target lines when base lines are set, else outer
     * lines onto inner lines.
     */
    public void warp(Bitmap bitmap, int width, int height) {
        // The choice rests on baseLines alone. When it is set, targetLines must be set too; when
        // it is null, the outer and inner sets must both be set, since toCoefficients reads each
        // array's length.
        LineSegment[] from = baseLines != null ? baseLines : outerLines;
        LineSegment[] to = baseLines != null ? targetLines : innerLines;
        applyWarp(bitmap, width, height, toCoefficients(from), toCoefficients(to));
    }

    /**
     * Fits a mask template to a face: warps the whole mask in place, right lines onto left lines.
     */
    public void fillMask(Bitmap mask, int width, int height) {
        applyWarpInPlace(mask, width, height, toCoefficients(rightLines), toCoefficients(leftLines));
    }

    /**
     * lines must not be null. New frames are built on every call, so changes to the line arrays
     * show up in the next warp.
     */
    private static AffineCoefficients[] toCoefficients(LineSegment[] lines) {
        AffineCoefficients[] coefficients = new AffineCoefficients[lines.length];
        for (int i = 0; i < lines.length; i++) {
            coefficients[i] = new AffineCoefficients(lines[i]);
        }
        return coefficients;
    }

    public LineSegment[] getBaseLines() {
        return baseLines;
    }

    /**
     * Stores the caller's array itself, not a copy; setting null hands warp back to the outer and
     * inner lines.
     */
    public void setBaseLines(LineSegment[] baseLines) {
        this.baseLines = baseLines;
    }

    public LineSegment[] getTargetLines() {
        return targetLines;
    }

    public void setTargetLines(LineSegment[] targetLines) {
        this.targetLines = targetLines;
    }

    public LineSegment[] getInnerLines() {
        return innerLines;
    }

    public void setInnerLines(LineSegment[] innerLines) {
        this.innerLines = innerLines;
    }

    public LineSegment[] getOuterLines() {
        return outerLines;
    }

    public void setOuterLines(LineSegment[] outerLines) {
        this.outerLines = outerLines;
    }

    public LineSegment[] getLeftLines() {
        return leftLines;
    }

    public void setLeftLines(LineSegment[] leftLines) {
        this.leftLines = leftLines;
    }

    public LineSegment[] getRightLines() {
        return rightLines;
    }

    public void setRightLines(LineSegment[] rightLines) {
        this.rightLines = rightLines;
    }
}
