/*
 * Runs the same per-frame sequence as ChoreographerThread but is driven by a DisplayEventReceiver
 * on this thread's Looper. Each vsync calls renderFrame, which requests the next pulse and
 * throttles to 28 ms, then ticks audio, runs queued tasks, draws and swaps.
 */
package mojo;

import android.content.Context;
import android.os.Looper;
import android.view.DisplayEventReceiver;

/**
 * Render thread paced by display vsync events.
 */
public final class DisplayVsyncThread extends ThreadedRenderView {
  private long frameTimeNanos;
  private VsyncReceiver vsyncReceiver;

  public DisplayVsyncThread(Context context) {
    super(context);
  }

  final class VsyncReceiver extends DisplayEventReceiver {
    public void citrus() {
    }

    /**
     * Every overload forwards, so whichever onVsync signature the platform calls drives
     * rendering: the last one is the current platform's.
     */
    public final void onVsync(long frameTimeNanos, int builtInDisplayId) {
      DisplayVsyncThread.this.renderFrame(frameTimeNanos);
    }

    public final void onVsync(long frameTimeNanos, int builtInDisplayId, int frame) {
      DisplayVsyncThread.this.renderFrame(frameTimeNanos);
    }

    @Override
    public final void onVsync(long frameTimeNanos, long physicalDisplayId, int frame, VsyncEventData vsyncEventData) {
      DisplayVsyncThread.this.renderFrame(frameTimeNanos);
    }

    public VsyncReceiver(Looper looper) {
      super(looper);
    }
  }

  public final void renderFrame(long vsyncFrameTimeNanos) {
    if (requestedState != 1) {
      if (handleStateChange()) {
        Looper.myLooper().quit();
        return;
      }
      frameTimeNanos = vsyncFrameTimeNanos;
    }

    // scheduleVsync asks for a single pulse, so it is requested again on every frame, throttled
    // ones included.
    vsyncReceiver.scheduleVsync();

    // Throttle to at most one frame per 28 ms.
    if (frameTimeNanos > vsyncFrameTimeNanos) {
      return;
    }

    // Holds the earliest next draw time: a draw at the 100 ms vsync blocks until 128 ms, so at 60
    // Hz the 116.7 ms pulse is skipped and the 133.3 ms pulse draws.
    frameTimeNanos = vsyncFrameTimeNanos + 28000000L;
    AudioEngine.instance.tick();
    AppContext.runPendingTasks();
    drawFrame();
    egl.eglSwapBuffers(eglDisplay, eglSurface);
  }

  public void citrus() {
  }

  public final void run() {
    android.os.Process.setThreadPriority(-4);
    initEgl();
    Looper.prepare();
    vsyncReceiver = new VsyncReceiver(Looper.myLooper());
    // The first request starts the chain before loop() blocks; once the looper quits,
    // exitRequested decides whether the activity finishes.
    vsyncReceiver.scheduleVsync();
    Looper.loop();
    if (exitRequested) {
      AppContext.activity.finish();
    }
  }
}
