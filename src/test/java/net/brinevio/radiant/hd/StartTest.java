/*
 * Launches the game through GameHost and runs three frames. It expects a showing dialog titled
 * "License Manager" and the splash screen on stage. Five more frames must then raise
 * Game.frameCount by exactly five, so the game keeps drawing while the dialog is up.
 */
package net.brinevio.radiant.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import mojo.Game;
import mojo.social.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launching the app: the licence is refused and the game's splash runs behind the dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsLicenceDialogAndRunsSplash() throws Exception {
        GameHost host = GameHost.launch();
        host.frames(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("License Manager", ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle());
        assertTrue(host.screenShown() instanceof SplashScreen);
        int before = Game.frameCount;
        host.frames(5);
        // Each host frame delivers one vsync, so the count moves in step with the frames: for
        // example, 12 before gives 17 after.
        assertEquals(before + 5, Game.frameCount);
    }
}
