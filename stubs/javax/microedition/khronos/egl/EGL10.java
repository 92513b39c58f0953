// Stand-in for the device's EGL (javax.microedition.khronos.egl.EGL10, part of the Android
// platform): the EGL 1.0 calls mojo.EglSurfaceView makes, with the platform's constant values.
// The EGL_NO_* values are plain objects here, so using them needs no native code. The
// implementation behind it is FakeEgl10, returned by EGLContext.getEGL().
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
    int EGL_SUCCESS = 0x3000;
    int EGL_RED_SIZE = 0x3024;
    int EGL_CONFIG_CAVEAT = 0x3027;
    int EGL_SURFACE_TYPE = 0x3033;
    int EGL_NONE = 0x3038;

    int EGL_PBUFFER_BIT = 0x01;
    int EGL_WINDOW_BIT = 0x04;

    Object EGL_DEFAULT_DISPLAY = null;
    EGLDisplay EGL_NO_DISPLAY = new FakeEgl10.Display();
    EGLContext EGL_NO_CONTEXT = new FakeEgl10.Context();
    EGLSurface EGL_NO_SURFACE = new FakeEgl10.Surface();

    boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);
    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list);
    EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list);
    boolean eglDestroyContext(EGLDisplay display, EGLContext context);
    boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
    EGLDisplay eglGetDisplay(Object native_display);
    int eglGetError();
    boolean eglInitialize(EGLDisplay display, int[] major_minor);
    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
    boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);
    boolean eglTerminate(EGLDisplay display);
}
