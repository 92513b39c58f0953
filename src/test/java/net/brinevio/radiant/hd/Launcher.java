package net.brinevio.radiant.hd;

import android.app.AlertDialog;
import android.widget.TextView;

import mojo.Game;
import mojo.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the game under Robolectric, its Android host, and lets it run for radiant.seconds
 * seconds, printing each screen it shows as the screen changes. Run by the README's start
 * command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        GameHost host = GameHost.launch();
        System.out.println("started: " + host.activity.getClass().getName());
        long end = System.currentTimeMillis() + Long.getLong("radiant.seconds", 15) * 1000;
        Screen shown = null;
        boolean dialogShown = false;
        int frames = 0;
        while (System.currentTimeMillis() < end) {
            host.frame();
            frames++;
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && !dialogShown) {
                dialogShown = true;
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("dialog: " + ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle()
                        + ": " + (message != null ? message.getText() : ""));
            }
            if (host.screenShown() != shown) {
                shown = host.screenShown();
                System.out.println("frame " + frames + ": screen " + shown.getClass().getName());
            }
            Thread.sleep(10);
        }
        System.out.println("frames run: " + frames + ", game frame count: " + Game.frameCount);
    }
}
