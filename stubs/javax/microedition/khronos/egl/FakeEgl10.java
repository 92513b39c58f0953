// Stand-in for the device's EGL driver (the platform's native EGLImpl behind EGL10/EGL11): a
// display without a GPU, with one RGB 888 window config, on which every call succeeds. Contexts
// and surfaces are plain objects; nothing is drawn (GLES20 is a no-op under Robolectric). Uses no
// android.* class, because this package is loaded outside Robolectric's sandbox.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public final class FakeEgl10 implements EGL11 {
    static final class Display extends EGLDisplay {
    }

    static final class Config extends EGLConfig {
    }

    static final class Context extends EGLContext {
        /**
         * Null: the game draws through GLES20 and throws this away. A GL made here would be another
         * class than the GL Robolectric loads in its sandbox, and the call would fail.
         */
        @Override
        public GL getGL() {
            return null;
        }
    }

    static final class Surface extends EGLSurface {
    }

    private final Display display = new Display();
    private final Config config = new Config();

    @Override
    public EGLDisplay eglGetDisplay(Object native_display) {
        return display;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        major_minor[0] = 1;
        major_minor[1] = 4;
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        if (configs != null && config_size > 0) configs[0] = config;
        num_config[0] = 1;
        return true;
    }

    /** The config's red size, caveat and surface types, as EglSurfaceView asks for them. */
    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL_RED_SIZE: value[0] = 8; return true;
            case EGL_CONFIG_CAVEAT: value[0] = EGL_NONE; return true;
            case EGL_SURFACE_TYPE: value[0] = EGL_WINDOW_BIT | EGL_PBUFFER_BIT; return true;
            default: return false;
        }
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        return new Context();
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        return new Surface();
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public int eglGetError() {
        return EGL_SUCCESS;
    }
}
