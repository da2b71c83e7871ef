package app;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Plain stand-in for the OpenGL ES renderer's texture drawer (a renderer is not rebuilt here): it
 * binds the texture and issues the quad's draw call, with no shader behind it.
 */
public class TextureDrawer {
    public void draw(int textureId, FloatBuffer positions, FloatBuffer texCoords) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
