// Stand-in for the device's EGL (javax.microedition.khronos.egl.EGLDisplay, part of the Android
// platform): an opaque handle; FakeEgl10 hands out its own kinds.
package javax.microedition.khronos.egl;

public abstract class EGLDisplay {
}
