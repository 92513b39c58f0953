/*
 * Keeps the system UI in low-profile mode on API 14 and up. setFullscreen applies the flag and
 * registers this object as listener, ignoring its fullscreen argument. Whenever the flag is
 * cleared, the listener posts run two seconds later, and run reapplies the flag through
 * setFullscreen.
 */
package mojo;

import android.view.View;

/** SDK behavior for Android 4.0 (API 14) and up: low-profile system UI. */
public class SDK14 extends SDK implements View.OnSystemUiVisibilityChangeListener, Runnable
{
    @Override
    public void citrus() {}

    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0)
        {
            View view = AppContext.display;
            view.postDelayed(this, 2000);
        }
    }

    @Override
    public void run()
    {
        View view = AppContext.display;
        boolean flag = EglSurfaceView.hasFocus;
        setFullscreen(view, flag);
    }

    @Override
    public void setFullscreen(View target, boolean fullscreen)
    {
        target.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        target.setOnSystemUiVisibilityChangeListener(this);
    }
}
