// Stand-in for the device's EGL driver (the platform's native EGLImpl behind EGL10/EGL11):
// a display without a GPU. It offers three configs, checks its handles as EGL does and succeeds
// for every valid call; contexts and surfaces are plain objects, and buffer swaps are counted.
// Nothing is drawn (GLES20 is a no-op under Robolectric). Uses no android.* class, because this
// package is loaded outside Robolectric's sandbox.
package javax.microedition.khronos.egl;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;

public final class FakeEgl10 implements EGL11 {
    private static final int EGL_SAMPLES = 0x3031;
    private static final int EGL_SAMPLE_BUFFERS = 0x3032;
    private static final int EGL_OPENGL_ES_BIT = 0x01;
    private static final int EGL_OPENGL_ES2_BIT = 0x04;
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /** Red, green, blue, alpha, depth and stencil bits of each config, in the order matches are listed. */
    private static final int[][] CONFIG_BITS = {
        { 5, 6, 5, 0, 16, 0 },
        { 8, 8, 8, 0, 16, 0 },
        { 8, 8, 8, 8, 24, 8 },
    };

    static final class Display extends EGLDisplay {
        boolean initialized;
        final Config[] configs = new Config[CONFIG_BITS.length];
    }

    static final class Config extends EGLConfig {
        final Display display;
        /** {attribute, value} pairs. */
        final int[] attribs;

        Config(Display display, int id, int[] bits) {
            this.display = display;
            attribs = new int[] {
                EGL_RED_SIZE, bits[0], EGL_GREEN_SIZE, bits[1], EGL_BLUE_SIZE, bits[2], EGL_ALPHA_SIZE, bits[3],
                EGL_BUFFER_SIZE, bits[0] + bits[1] + bits[2] + bits[3], EGL_DEPTH_SIZE, bits[4], EGL_STENCIL_SIZE, bits[5],
                EGL_CONFIG_CAVEAT, EGL_NONE, EGL_CONFIG_ID, id, EGL_SAMPLES, 0, EGL_SAMPLE_BUFFERS, 0,
                EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT, EGL_RENDERABLE_TYPE, EGL_OPENGL_ES_BIT | EGL_OPENGL_ES2_BIT,
            };
        }

        /** Returns the value, or null when the config has no such attribute. */
        Integer get(int attribute) {
            for (int i = 0; i < attribs.length; i += 2) {
                if (attribs[i] == attribute) return attribs[i + 1];
            }
            return null;
        }
    }

    static final class Context extends EGLContext {
        final Display display;
        int clientVersion = 1;
        boolean destroyed;

        Context(Display display) {
            this.display = display;
        }

        /**
         * Null: this fake has no OpenGL ES 1.x interface (the game draws through GLES20). It can
         * hand out no GL object either way: Robolectric loads the GL interface inside its sandbox,
         * while this package is loaded outside it, so a GL made here would be another class than
         * the sandbox's GL and the call would fail with a LinkageError.
         */
        @Override
        public GL getGL() {
            return null;
        }
    }

    static final class Surface extends EGLSurface {
        final Display display;
        boolean destroyed;

        Surface(Display display) {
            this.display = display;
        }
    }

    private final Display defaultDisplay = new Display();
    private final ThreadLocal<int[]> error = ThreadLocal.withInitial(() -> new int[] { EGL_SUCCESS });
    private final ThreadLocal<Context> current = new ThreadLocal<>();
    private final AtomicInteger swapCount = new AtomicInteger();

    FakeEgl10() {
        for (int i = 0; i < CONFIG_BITS.length; i++) {
            defaultDisplay.configs[i] = new Config(defaultDisplay, i + 1, CONFIG_BITS[i]);
        }
    }

    /** The number of successful eglSwapBuffers calls so far, i.e. the frames presented. */
    public int getSwapCount() {
        return swapCount.get();
    }

    private boolean fail(int code) {
        error.get()[0] = code;
        return false;
    }

    /** The initialized display, or null after recording the error. */
    private Display initialized(EGLDisplay display) {
        if (display != defaultDisplay) {
            fail(EGL_BAD_DISPLAY);
            return null;
        }
        if (!defaultDisplay.initialized) {
            fail(EGL_NOT_INITIALIZED);
            return null;
        }
        return defaultDisplay;
    }

    private Config config(Display display, EGLConfig config) {
        if (!(config instanceof Config) || ((Config) config).display != display) {
            fail(EGL_BAD_CONFIG);
            return null;
        }
        return (Config) config;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object native_display) {
        // As on Android, only the default display exists.
        return native_display == EGL_DEFAULT_DISPLAY ? defaultDisplay : EGL_NO_DISPLAY;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        if (display != defaultDisplay) return fail(EGL_BAD_DISPLAY);
        defaultDisplay.initialized = true;
        if (major_minor != null && major_minor.length >= 2) {
            major_minor[0] = 1;
            major_minor[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        if (display != defaultDisplay) return fail(EGL_BAD_DISPLAY);
        defaultDisplay.initialized = false;
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        Display d = initialized(display);
        if (d == null) return false;
        if (num_config == null || num_config.length < 1 || (configs != null && (config_size < 0 || configs.length < config_size))) {
            return fail(EGL_BAD_PARAMETER);
        }
        int count = 0;
        for (Config config : d.configs) {
            boolean matches = true;
            for (int i = 0; attrib_list != null && i + 1 < attrib_list.length && attrib_list[i] != EGL_NONE; i += 2) {
                int attribute = attrib_list[i], wanted = attrib_list[i + 1];
                Integer value = config.get(attribute);
                if (value == null) return fail(EGL_BAD_ATTRIBUTE);
                if (wanted == EGL_DONT_CARE) continue;
                switch (attribute) {
                    case EGL_SURFACE_TYPE:
                    case EGL_RENDERABLE_TYPE:
                        matches &= (value & wanted) == wanted;
                        break;
                    case EGL_CONFIG_CAVEAT:
                    case EGL_CONFIG_ID:
                        matches &= value == wanted;
                        break;
                    default:
                        matches &= value >= wanted;
                        break;
                }
            }
            if (!matches) continue;
            if (configs != null) {
                if (count >= config_size) break;
                configs[count] = config;
            }
            count++;
        }
        num_config[0] = count;
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        Display d = initialized(display);
        if (d == null) return false;
        Config c = config(d, config);
        if (c == null) return false;
        Integer v = c.get(attribute);
        if (v == null) return fail(EGL_BAD_ATTRIBUTE);
        value[0] = v;
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        Display d = initialized(display);
        if (d == null) return EGL_NO_CONTEXT;
        Config c = config(d, config);
        if (c == null) return EGL_NO_CONTEXT;
        if (share_context != EGL_NO_CONTEXT && (!(share_context instanceof Context) || ((Context) share_context).destroyed)) {
            fail(EGL_BAD_CONTEXT);
            return EGL_NO_CONTEXT;
        }
        Context context = new Context(d);
        for (int i = 0; attrib_list != null && i + 1 < attrib_list.length && attrib_list[i] != EGL_NONE; i += 2) {
            if (attrib_list[i] != EGL_CONTEXT_CLIENT_VERSION) {
                fail(EGL_BAD_ATTRIBUTE);
                return EGL_NO_CONTEXT;
            }
            context.clientVersion = attrib_list[i + 1];
        }
        int needed = context.clientVersion >= 2 ? EGL_OPENGL_ES2_BIT : EGL_OPENGL_ES_BIT;
        if ((c.get(EGL_RENDERABLE_TYPE) & needed) == 0) {
            fail(EGL_BAD_CONFIG);
            return EGL_NO_CONTEXT;
        }
        return context;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        Display d = initialized(display);
        if (d == null || config(d, config) == null) return EGL_NO_SURFACE;
        if (native_window == null) {
            fail(EGL_BAD_NATIVE_WINDOW);
            return EGL_NO_SURFACE;
        }
        return new Surface(d);
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        if (context == EGL_NO_CONTEXT) {
            // Releasing the current context needs no surfaces.
            if (draw != EGL_NO_SURFACE || read != EGL_NO_SURFACE) return fail(EGL_BAD_MATCH);
            current.remove();
            return true;
        }
        Display d = initialized(display);
        if (d == null) return false;
        if (!(context instanceof Context) || ((Context) context).destroyed || ((Context) context).display != d) {
            return fail(EGL_BAD_CONTEXT);
        }
        if (!live(d, draw) || !live(d, read)) return fail(EGL_BAD_SURFACE);
        current.set((Context) context);
        return true;
    }

    private static boolean live(Display display, EGLSurface surface) {
        return surface instanceof Surface && !((Surface) surface).destroyed && ((Surface) surface).display == display;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        Display d = initialized(display);
        if (d == null) return false;
        if (!(context instanceof Context) || context == EGL_NO_CONTEXT || ((Context) context).destroyed) {
            return fail(EGL_BAD_CONTEXT);
        }
        ((Context) context).destroyed = true;
        if (current.get() == context) current.remove();
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        Display d = initialized(display);
        if (d == null) return false;
        if (!live(d, surface)) return fail(EGL_BAD_SURFACE);
        ((Surface) surface).destroyed = true;
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Display d = initialized(display);
        if (d == null) return false;
        if (!live(d, surface)) return fail(EGL_BAD_SURFACE);
        swapCount.incrementAndGet();
        return true;
    }

    @Override
    public int eglGetError() {
        // As in EGL, reading the error resets it.
        int[] e = error.get();
        int code = e[0];
        e[0] = EGL_SUCCESS;
        return code;
    }
}
