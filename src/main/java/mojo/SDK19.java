/*
 * Uses immersive sticky fullscreen on API 19 and up. When the view has focus, setFullscreen hides
 * the navigation and status bars. Otherwise it schedules run after 800 ms, and delayedPending
 * allows at most one such post at a time. run retries only while GameActivity reports both resumed
 * and started. The visibility listener is registered once and reapplies the mode whenever either
 * bar reappears.
 */
package mojo;

import android.view.View;

/** SDK behavior for Android 4.4 (API 19) and up: immersive fullscreen. */
public class SDK19 extends SDK16 implements View.OnSystemUiVisibilityChangeListener, Runnable
{
    private boolean listenerRegistered;
    private boolean delayedPending;

    @Override
    public void citrus() {}

    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        // True when either HIDE_NAVIGATION or FULLSCREEN is missing from the new visibility.
        boolean changed = (visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) !=
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        if (changed)
        {
            View display = AppContext.display;
            boolean focused = EglSurfaceView.hasFocus;
            setFullscreen(display, focused);
        }
    }

    @Override
    public void run()
    {
        // Cleared first so a later unfocused setFullscreen can post again.
        delayedPending = false;

        if (GameActivity.resumed && GameActivity.started)
        {
            View display = AppContext.display;
            boolean focused = EglSurfaceView.hasFocus;
            setFullscreen(display, focused);
        }
    }

    @Override
    public final void setFullscreen(View target, boolean fullscreen)
    {
        if (!fullscreen)
        {
            if (!delayedPending)
            {
                delayedPending = true;
                AppContext.display.postDelayed(this, 800);
            }
        }
        else
        {
            target.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            if (!listenerRegistered)
            {
                listenerRegistered = true;
                target.setOnSystemUiVisibilityChangeListener(this);
            }
        }
    }
}
