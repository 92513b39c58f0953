/*
 * Runs a render loop on its own Looper thread. Each Choreographer callback re-posts itself and
 * handles pending state changes, and at most once every 28 ms it ticks audio, runs queued tasks,
 * draws and swaps the EGL buffers.
 */
package mojo;

import android.content.Context;
import android.os.Looper;
import android.view.Choreographer;

/**
 * Render thread paced by {@link android.view.Choreographer} frame callbacks.
 */
public final class ChoreographerThread extends ThreadedRenderView implements Choreographer.FrameCallback {
  private long frameTimeNanos;
  private Choreographer choreographer;

  public ChoreographerThread(Context context) {
    super(context);
  }

  public void citrus() {
  }

  public final void doFrame(long frameTimeNanos) {
    // Any state other than 1 goes to handleStateChange; if that returns false, resetting
    // frameTimeNanos lets this frame draw at once.
    if (requestedState != 1) {
      if (handleStateChange()) {
        Looper.myLooper().quit();
        return;
      }

      this.frameTimeNanos = frameTimeNanos;
    }

    // Frame callbacks fire only once, so re-posting before the throttle check keeps the loop going
    // through skipped frames.
    choreographer.postFrameCallback(this);

    // Throttle to at most one frame per 28 ms.
    if (this.frameTimeNanos > frameTimeNanos) {
      return;
    }

    this.frameTimeNanos = frameTimeNanos + 28000000L;

    AudioEngine.instance.tick();

    AppContext.runPendingTasks();
    drawFrame();

    egl.eglSwapBuffers(eglDisplay, eglSurface);
  }

  public final void run() {
    android.os.Process.setThreadPriority(-4);
    initEgl();
    Looper.prepare();
    choreographer = Choreographer.getInstance();
    choreographer.postFrameCallback(this);
    Looper.loop();
    if (exitRequested) {
      AppContext.activity.finish();
    }
  }
}
