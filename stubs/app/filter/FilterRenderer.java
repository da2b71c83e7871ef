/*
 * Holds shared static buffers, GL names and filter objects for the tracker threads. The setters
 * store nothing except the EffectSettings mode, points, lift and shape, and the EffectStrength
 * level. drawMask and render bind one texture (render uses textureIds[0]) and draw a four-vertex
 * triangle strip, ignoring the position, coordinate, vertex and VBO arguments.
 */
package app.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.TextureDrawer;

import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * Plain stand-in for the OpenGL ES beauty-filter renderer (a renderer is not rebuilt here): the
 * buffers, filters and settings that the tracker threads call. Settings are taken and dropped;
 * drawing issues the GL calls with no shader behind them.
 */
public class FilterRenderer {
    public static FloatBuffer quadPositionBuffer = FloatBuffer.wrap(new float[] {-1, -1, 1, -1, -1, 1, 1, 1});
    public static FloatBuffer meshTexCoordBuffer = FloatBuffer.wrap(new float[] {0, 0, 1, 0, 0, 1, 1, 1});
    public static FloatBuffer cubeTexCoordsA = FloatBuffer.wrap(new float[8]);
    public static FloatBuffer cubeTexCoordsB = FloatBuffer.wrap(new float[8]);
    public static FloatBuffer cubeTexCoordsC = FloatBuffer.wrap(new float[8]);
    public static FloatBuffer cubeTexCoordsD = FloatBuffer.wrap(new float[8]);
    public static FloatBuffer cubeTexCoordsE = FloatBuffer.wrap(new float[8]);
    public static FloatBuffer cubeTexCoordsF = FloatBuffer.wrap(new float[8]);
    public static FloatBuffer cubeTexCoordsG = FloatBuffer.wrap(new float[8]);
    public static FloatBuffer gridVertexBuffer = FloatBuffer.wrap(new float[8]);
    public static int[] gridVbo = new int[1];
    public static int[] textureIds = new int[2];
    public static int[] framebufferIds = new int[1];

    public static FaceFilter faceFilter = new FaceFilter();
    public static CurveFilter curveFilter = new CurveFilter();
    public static MaskFilter maskFilter = new MaskFilter();

    public static void setContext(Context context) {
    }

    /** Makes the two render targets of the given size. */
    public static void setup(int width, int height) {
        // Width and height are ignored here: only texture and framebuffer names are generated,
        // with no storage allocated or attached, so these render targets have no size.
        GLES20.glGenTextures(2, textureIds, 0);
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
    }

    /** The face-shaping filter; the setters take normalized face points. */
    public static class FaceFilter extends TextureDrawer {
        public void setFaceCount(int count) {}
        public void setMouthLeft(float[] points) {}
        public void setMouthTop(float[] points) {}
        public void setMouthCenter(float[] points) {}
        public void setMouthBottom(float[] points) {}
        public void setMouthRight(float[] points) {}
        public void setLeftEyeCenters(float[] points) {}
        public void setRightEyeCenters(float[] points) {}
        public void setEyeDiameters(float[] values) {}
        public void setNoseCenters(float[] points) {}
        public void setNoseLeft(float[] points) {}
        public void setNoseRight(float[] points) {}
        public void setNoseWidths(float[] values) {}
        public void setCheekLeft(float[] points) {}
        public void setCheekRight(float[] points) {}
        public void setCheekDiameters(float[] values) {}
        public void setBrowLeft(float[] points) {}
        public void setBrowRight(float[] points) {}
        public void setBrowDiameters(float[] values) {}
    }

    /** The tone-curve filter. */
    public static class CurveFilter extends TextureDrawer {
        public void load(InputStream curve) {}
        public void prepare() {}
    }

    public static class MaskFilter {
        public void drawMask(int textureId, int vbo, FloatBuffer vertices) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /**
     * The still-image effect's settings; the points are normalized to the image size. The makeup
     * editor's settings (mode, points, lift and shape) are kept as the last value set.
     */
    public static class EffectSettings {
        public static int mode;
        public static int[] points;
        public static float liftAmount;
        public static float shapeAmount;

        public static void setSize(int size) {}
        public static void setPoints(int[] points) { EffectSettings.points = points; }
        public static void setMode(int mode) { EffectSettings.mode = mode; }
        public static void setEffectMode(int mode) {}
        public static void setEnabled(float enabled) {}
        public static void setContrast(float contrast) {}
        public static void setBrightness(float brightness) {}
        public static void setLiftAmount(float amount) { liftAmount = amount; }
        public static void setShapeAmount(float amount) { shapeAmount = amount; }
        public static void setOffsetX(float offset) {}
        public static void setOffsetY(float offset) {}
        public static void setAutoAdjust(boolean autoAdjust) {}
        public static void setLeftMouth(float[] point) {}
        public static void setUpperLipLeft(float[] point) {}
        public static void setLipCenter(float[] point) {}
        public static void setUpperLipRight(float[] point) {}
        public static void setRightMouth(float[] point) {}
        public static void setLeftEye(float[] point) {}
        public static void setRightEye(float[] point) {}
        public static void setEyeWidths(float[] widths) {}
        public static void setNoseBase(float[] point) {}
        public static void setJawLeft(float[] point) {}
        public static void setJawRight(float[] point) {}
        public static void setJawWidths(float[] widths) {}
        public static void setBrowLeft(float[] point) {}
        public static void setBrowRight(float[] point) {}
        public static void setBrowWidth(float[] width) {}
        public static void setEarLeft(float[] point) {}
        public static void setEarRight(float[] point) {}
        public static void setJawSpread(float[] spread) {}

        /** Draws the source textures through the effect onto the current surface. */
        public static void render(int[] textureIds, FloatBuffer positions, FloatBuffer texCoords) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /** The effect's strength; the level is kept as the last value set. */
    public static class EffectStrength {
        public static int level;

        public static void setAlpha(float alpha) {}
        public static void setLevel(int level) { EffectStrength.level = level; }
    }
}
