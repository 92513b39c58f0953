// Stand-in for the device's EGL (javax.microedition.khronos.egl.EGLContext, part of the Android
// platform): getEGL() returns the process's FakeEgl10 instead of the native EGLImpl, which
// Robolectric cannot load.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = new FakeEgl10();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
