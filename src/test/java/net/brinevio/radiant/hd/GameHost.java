package net.brinevio.radiant.hd;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DisplayEventReceiver;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import mojo.AppContext;
import mojo.DisplayVsyncThread;
import mojo.Game;
import mojo.Screen;
import mojo.ThreadedRenderView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The Android host's part, which Robolectric leaves undone: it creates MainActivity, fires the
 * surface callbacks at a landscape size and plays the display, whose vsync reaches the game's
 * render thread once per frame as the host's clock moves on. Input goes in as the device's events.
 */
public final class GameHost {
    public static final int WIDTH = 1280, HEIGHT = 720;
    private static final Duration FRAME = Duration.ofMillis(33);

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final Thread renderThread;
    private final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
    private Looper renderLooper;
    private DisplayEventReceiver vsyncReceiver;
    private int vsyncFrame;

    private GameHost() throws Exception {
        // The host's clock moves only with the display's frames (tick), so Robolectric's own vsync
        // waits for it instead of firing at once from scheduleVsync.
        ShadowChoreographer.setPaused(true);
        // The device's media player knows how long its files are; Robolectric's needs telling.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> failure.set(error));
        // The device's id, which Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f9a2b3c4d6e7f");
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
        idleMain();
        SurfaceHolder holder = shadowOf(AppContext.display).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
        renderThread = (Thread) field(ThreadedRenderView.class, "renderThread").get(AppContext.display);
        long end = System.currentTimeMillis() + 60000;
        // The render thread sets up EGL and the game, then waits in its looper for vsync.
        while ((renderLooper = looperOf(renderThread)) == null || renderThread.getState() != Thread.State.WAITING
                || (vsyncReceiver = (DisplayEventReceiver) field(DisplayVsyncThread.class, "vsyncReceiver").get(AppContext.display)) == null) {
            check();
            if (System.currentTimeMillis() > end) throw new AssertionError("the render thread did not start");
            Thread.sleep(5);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Looper looperOf(Thread thread) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread() == thread) return looper;
        }
        return null;
    }

    /** Launches the game as the device does and returns once its render thread waits for vsync. */
    public static GameHost launch() throws Exception {
        return new GameHost();
    }

    /** The screen the game shows, or the one a running fade leads to. */
    public Screen screen() {
        return Game.instance.getStage();
    }

    /** Runs one display frame on the render thread and then the main thread's due work. */
    public void frame() {
        CountDownLatch done = tick();
        try {
            if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("the render thread is stuck");
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
        idleMain();
        check();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** Runs frames until the condition holds; fails after maxFrames. */
    public void runUntil(String what, int maxFrames, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == maxFrames) throw new AssertionError("not reached after " + maxFrames + " frames: " + what);
            frame();
        }
    }

    /** Runs frames, at the real-time pace the splash's timers need, until the screen is of the type. */
    public <T extends Screen> T waitForScreen(Class<T> type, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!type.isInstance(screenShown())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + type.getName() + " but " + screenShown());
            frame();
            sleep(5);
        }
        return type.cast(screenShown());
    }

    /** The screen on stage: during a fade, the fade itself. */
    public Screen screenShown() {
        try {
            Field stage = Game.class.getDeclaredField("stage");
            stage.setAccessible(true);
            return (Screen) stage.get(Game.instance);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** A key pressed and released, as the device reports it; the next frame delivers it. */
    public void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /** A tap at a point of the game's screen, which the view scales to its own pixels. */
    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** The display's surface takes another size (the view keeps its own); the render thread applies it. */
    public void resizeSurface(int width, int height) {
        SurfaceHolder holder = shadowOf(AppContext.display).getFakeSurfaceHolder();
        whileDisplayRuns(() -> {
            for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
            }
        });
        frame();
    }

    /** A finger pressed at one point of the game's screen, moved to another over four frames, lifted. */
    public void drag(int x0, int y0, int x1, int y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        frame();
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        frame();
    }

    /**
     * One touch event where the player sees a point of the game's screen: in the window, through the
     * view's own position and size (inside the margins that overscan gives it).
     */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        View view = AppContext.display;
        float vx = view.getLeft() + (x + 0.5f) * view.getWidth() / Game.screenWidth;
        float vy = view.getTop() + (y + 0.5f) * view.getHeight() / Game.screenHeight;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, vx, vy, 0));
    }

    /** A gamepad's state as its joystick reports it (axis, value, axis, value...; others centred); a frame follows. */
    public void gamepad(float... axisValues) {
        MotionEvent.PointerProperties[] pointer = { new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        for (int i = 0; i < axisValues.length; i += 2) coords[0].setAxisValue((int) axisValues[i], axisValues[i + 1]);
        long now = SystemClock.uptimeMillis();
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, pointer, coords,
                0, 0, 1f, 1f, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
        frame();
    }

    /**
     * Runs a lifecycle step whose main-thread work waits for the render thread, playing the display
     * meanwhile as the device would.
     */
    public void whileDisplayRuns(Runnable step) {
        Thread display = new Thread(() -> {
            CountDownLatch pending = null;
            while (!Thread.currentThread().isInterrupted()) {
                if (pending == null || pending.getCount() == 0) pending = tick();
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        display.start();
        try {
            step.run();
        } finally {
            display.interrupt();
        }
        check();
    }

    /**
     * One frame of the display: on the render thread's looper, the clock moves on and the vsync
     * reaches the receiver that the render thread scheduled it for.
     */
    private CountDownLatch tick() {
        CountDownLatch done = new CountDownLatch(1);
        new Handler(renderLooper).post(() -> {
            try {
                ShadowSystemClock.advanceBy(FRAME);
                vsyncReceiver.onVsync(SystemClock.uptimeMillis() * 1000000L, 0L, vsyncFrame++, null);
            } catch (Throwable error) {
                failure.compareAndSet(null, error);
            }
            done.countDown();
        });
        return done;
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check() {
        Throwable error = failure.get();
        if (error != null) throw new AssertionError("the game failed", error);
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }
}
