/*
 * Turns a flat array of landmark coordinates into a numbered list of points and a bounding
 * rectangle, plus two pupil positions when extra values are given. It then serves subsets of those
 * points. The constructor keeps 79 of 99 landmarks and pushes points 66..76 outward by sampling
 * colours from the image. The accessors hand out the shared LandmarkPoint objects, some through
 * subList views, so moving a point through one list moves it everywhere. getLipPoints also builds
 * two new points.
 */
package com.elvalia.maquiagem.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceLandmarks {
    private float[] landmarks;
    private float[] extraPoints;
    private PointF leftPupil;
    private PointF rightPupil;
    public List<LandmarkPoint> points;
    private Rect bounds;
    private Bitmap image;
    private float scale;
    private boolean mouthOpen;

    public FaceLandmarks(float[] landmarks, float[] extraPoints, Bitmap image) {
        this.landmarks = landmarks;
        this.extraPoints = extraPoints;
        this.bounds = new Rect();
        this.image = image;

        // skip landmarks 66 to 85 and number the remaining points consecutively
        float minX = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;
        points = new ArrayList<>();

        int index = 0;
        // Reads 99 x,y pairs, 198 floats in all. Indices 0..65 keep the landmark's own number.
        // Each landmark from 86 on is stored at its number minus 20, so landmark 97 becomes point
        // 77, and the list holds points 0..78.
        for (int i = 0; i < 99; i++) {
            if (i < 66 || i >= 86) {
                PointF pt = new PointF();
                pt.set(landmarks[i * 2], landmarks[i * 2 + 1]);
                LandmarkPoint lp = new LandmarkPoint(pt, index++);
                points.add(lp);

                if (pt.x < minX) {
                    minX = pt.x;
                }
                if (pt.y < minY) {
                    minY = pt.y;
                }

                if (pt.x > maxX) {
                    maxX = pt.x;
                }
                if (pt.y > maxY) {
                    maxY = pt.y;
                }
            }
        }


        // push points 66 to 76 outward from point 30 while the sampled colour stays similar
        List<LandmarkPoint> brows = new ArrayList<>();
        // These 11 points are landmarks 86..96. Point 30 is not among them, so the point they move
        // away from stays fixed.
        brows.addAll(points.subList(66, 77));
        float avgX = 0;
        float avgY = 0;
        for (LandmarkPoint p : brows) {
            avgX += p.getPosition().x;
            avgY += p.getPosition().y;
        }
        avgX /= brows.size();
        avgY /= brows.size();
        for (LandmarkPoint p : brows) {

            LandmarkPoint midPoint = points.get(30);
            // The average position does not change inside the loop, so the reference colour is the
            // same for every point.
            int baseColor = sampleColor(avgX, avgY);
            int sampleColor = baseColor;
            int i = 0;
            // Each step moves the point by 1/30 of its current offset from point 30, so the steps
            // grow by a factor of 31/30. A point 60 px away ends at most about 83 px away after 10
            // steps (60 × (31/30)^10). The point moves before its sample is tested, so it stops on
            // the first step whose colour is not similar. It does not take a step whose block
            // would leave the image.
            while(isSimilarColor(baseColor, sampleColor) && i < 10) {
                float dx = p.getPosition().x - midPoint.getPosition().x;
                float dy = p.getPosition().y - midPoint.getPosition().y;

                sampleColor = sampleColor(p.getPosition().x + (dx / 30), p.getPosition().y + (dy / 30));
                if (sampleColor == -1) {
                    break;
                }
                p.setPosition((p.getPosition().x + (dx / 30)), (p.getPosition().y + (dy / 30)));

                i++;
            }
        }

        // The bounds come from the positions before the outward push, so moved points can lie
        // outside them. The values are truncated to int.
        bounds.left = (int) minX;
        bounds.top = (int) minY;
        bounds.right = (int) maxX;
        bounds.bottom = (int) maxY;

        // Without extraPoints, both pupils stay null until they are set. The first four values are
        // left x, left y, right x and right y.
        if (extraPoints != null) {
            leftPupil = new PointF(extraPoints[0], extraPoints[1]);
            rightPupil = new PointF(extraPoints[2], extraPoints[3]);
        }
    }

    /**
     * Two colours are similar when each channel of the base divided by the same channel of the
     * sample lies strictly between 0.5 and 1.5. A base red of 120 against 200 gives 0.6 and
     * passes; against 60 it gives 2.0 and fails. Float division means a zero channel in the sample
     * gives Infinity or NaN rather than an exception, and both make the test false.
     */
    private boolean isSimilarColor(int baseColor, int sampleColor) {
        float r = Color.red(baseColor);
        float g = Color.green(baseColor);
        float b = Color.blue(baseColor);

        float sr = Color.red(sampleColor);
        float sg = Color.green(sampleColor);
        float sb = Color.blue(sampleColor);

        return (r / sr) > 0.5 && (r / sr) < 1.5 && (g / sg) > 0.5 && (g / sg) < 1.5 && (b / sb) > 0.5 && (b / sb) < 1.5;
    }

    // average colour of the 20x20 block around the point, or -1 when the block leaves the image
    private int sampleColor(float sampleX, float sampleY) {
        int[] pixels = new int[400];
        // The block must fit with a margin. For an image 100 px wide, sampleX must lie between 11
        // and 90. The int sums cannot overflow, since 400 pixels × 255 is 102,000.
        if (sampleX - 10 < 1 || sampleX + 10 > image.getWidth() || sampleY - 10 < 1 || sampleY + 10 > image.getHeight()) {
            return -1;
        } else {
            image.getPixels(pixels, 0, 20, (int) sampleX - 10, (int) sampleY - 10, 20, 20);
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = 0; i < pixels.length; i++) {
                r += Color.red(pixels[i]);
                g += Color.green(pixels[i]);
                b += Color.blue(pixels[i]);
            }
            // Each channel is the integer mean, truncated.
            return Color.rgb(r / pixels.length, g / pixels.length, b / pixels.length);
        }
    }

    public List<LandmarkPoint> getPoints() {
        return points;
    }

    /**
     * Returns 30 points in the order 77, 0..16, 78, then 76 down to 66. The list is new, but the
     * points in it are the same objects.
     */
    public List<LandmarkPoint> getContourPoints() {
        List<LandmarkPoint> contour = new ArrayList<>();
        contour.add(points.get(77));
        contour.addAll(points.subList(0, 17));
        contour.add(points.get(78));

        List<LandmarkPoint> rBrows = new ArrayList<>();
        rBrows.addAll(points.subList(66, 77));

        // appended in reverse order
        Collections.reverse(rBrows);
        contour.addAll(rBrows);

        return contour;
    }

    public List<LandmarkPoint> getLeftEyePoints() {
        // A subList view backed by points, holding points 36..41, so changes made through it reach
        // points. getRightEyePoints does the same for 42..47.
        return points.subList(36, 42);
    }

    public List<LandmarkPoint> getRightEyePoints() {
        return points.subList(42, 48);
    }

    public List<LandmarkPoint> getNosePoints() {
        List<LandmarkPoint> pts = new ArrayList<>();
        pts.add(points.get(77));
        pts.add(points.get(3));
        pts.add(points.get(7));
        pts.add(points.get(8));
        return pts;
    }

    public List<LandmarkPoint> getLeftCheekPoints() {
        List<LandmarkPoint> pts = new ArrayList<>();
        pts.add(points.get(6));
        pts.add(points.get(3));
        pts.add(points.get(0));
        pts.add(points.get(41));
        pts.add(points.get(31));
        pts.add(points.get(48));

        return pts;
    }

    public List<LandmarkPoint> getRightCheekPoints() {
        List<LandmarkPoint> pts = new ArrayList<>();
        pts.add(points.get(10));
        pts.add(points.get(13));
        pts.add(points.get(16));
        pts.add(points.get(46));
        pts.add(points.get(35));
        pts.add(points.get(54));

        return pts;
    }

    public List<LandmarkPoint> getCheekPoints() {
        List<LandmarkPoint> pts = new ArrayList<>();
        pts.add(points.get(78));
        pts.add(points.get(13));
        pts.add(points.get(9));
        pts.add(points.get(8));
        return pts;
    }

    /**
     * Returns points 48 to 59, then points 60 and 62 replaced by new points placed between
     * the mouth corners and the mouth centre, followed by points 61, 63, 64 and 65.
     */
    public List<LandmarkPoint> getLipPoints() {
        // The cast applies to the sum before the halving, so the division is integer: x values
        // 100.0 and 181.0 give 281 / 2 = 140. Worked through with point 48 at (100, 200), point 54
        // at (180, 204) and a centre of (140, 200): the left point is (105, 200), an eighth of the
        // way in and halfway down, and the right point is (175, 202).
        int centerX = (int) (points.get(48).getPosition().x + points.get(54).getPosition().x) / 2;
        int centerY = (int) (points.get(61).getPosition().y + points.get(64).getPosition().y) / 2;

        int leftX = (int) (points.get(48).getPosition().x + (centerX - points.get(48).getPosition().x) / 8);
        int leftY = (int) (points.get(48).getPosition().y + (centerY - points.get(48).getPosition().y) / 2);

        int rightX = (int) (points.get(54).getPosition().x - (points.get(54).getPosition().x - centerX) / 8);
        int rightY = (int) (points.get(54).getPosition().y + (centerY - points.get(54).getPosition().y) / 2);

        List<LandmarkPoint> pts = new ArrayList<>();
        pts.addAll(points.subList(48, 60));
        // The two added points carry index -1, because they are not in points.
        pts.add(new LandmarkPoint(new PointF(leftX, leftY), -1));
        pts.add(points.get(61));
        pts.add(new LandmarkPoint(new PointF(rightX, rightY), -1));
        pts.add(points.get(63));
        pts.add(points.get(64));
        pts.add(points.get(65));
        return pts;
    }

    public Rect getBounds() {
        // The Rect itself is returned, so changes made by the caller alter this object's bounds.
        return bounds;
    }

    public PointF getLeftPupil() {
        return leftPupil;
    }

    public void setLeftPupil(PointF pt) {
        leftPupil = pt;
    }

    public PointF getRightPupil() {
        return rightPupil;
    }

    public void setRightPupil(PointF pt) {
        rightPupil = pt;
    }

    public boolean isMouthOpen() {
        return mouthOpen;
    }

    public void setMouthOpen(boolean mouthOpen) {
        this.mouthOpen = mouthOpen;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
