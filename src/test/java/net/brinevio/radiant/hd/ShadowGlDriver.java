package net.brinevio.radiant.hd;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The host's GL driver names itself, as every driver does for a current context: Robolectric's
 * GLES20 renders nothing and answers glGetString with null, which no device does.
 */
@Implements(GLES20.class)
public class ShadowGlDriver extends ShadowGLES20 {
    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VENDOR: return "Robolectric";
            case GLES20.GL_RENDERER: return "Robolectric GLES20 (renders nothing)";
            case GLES20.GL_VERSION: return "OpenGL ES 2.0";
            default: return "";
        }
    }
}
