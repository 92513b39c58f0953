// Stand-in for the device's EGL (javax.microedition.khronos.egl.EGL11, part of the Android
// platform): only the constant mojo.EglSurfaceView reads.
package javax.microedition.khronos.egl;

public interface EGL11 extends EGL10 {
    int EGL_CONTEXT_LOST = 0x300E;
}
