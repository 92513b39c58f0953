// Stand-in for the device's EGL (javax.microedition.khronos.egl, part of the Android platform):
// Robolectric cannot run the platform's EGL10, whose classes need native code, so this package
// replaces it on the class path. EGL is the marker type EGLContext.getEGL() returns.
package javax.microedition.khronos.egl;

public interface EGL {
}
