package app.game;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Pausing a level, by the menu key and by leaving the app, shows the in-game menu and freezes the
 * level; CONTINUE, tapped or chosen with keys, resumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {
    @Test
    public void pauseShowsTheMenuAndContinueResumes() throws Exception {
        // The device's media player knows its music's length (Robolectric's needs telling).
        GameHost host = GameHost.launch();
        // Option 256 opens the Play Games sign-in over the menu; the player backs out of it.
        host.waitForScreen(MenuScreen.class, 30);
        IntentForResult signIn = null;
        for (int i = 0; i < 10 && signIn == null; i++, host.frame()) signIn = shadowOf(host.activity).getNextStartedActivityForResult();
        host.whileDisplayRuns(() -> host.controller.pause());
        shadowOf(host.activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        host.whileDisplayRuns(() -> host.controller.resume());

        Walk.toPicker(host, Walk.CASUAL);
        PlayScreen play = Walk.startShownLevel(host);
        Walk.untilPlaying(host, play);
        host.frames(30);

        host.key(KeyEvent.KEYCODE_MENU);
        assertPaused(host, play);
        MenuDriver.tap(host, MainMenu.instance, 1);
        assertResumed(host, play);

        host.whileDisplayRuns(() -> host.controller.pause());
        host.whileDisplayRuns(() -> host.controller.resume());
        assertPaused(host, play);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertResumed(host, play);
    }

    private static void assertPaused(GameHost host, PlayScreen play) {
        host.runUntil("the in-game menu", 60, () -> host.screenShown() == MainMenu.instance);
        assertEquals(7, play.phase);
        int frozen = PlayScreen.frameCounter;
        host.frames(10);
        assertEquals(frozen, PlayScreen.frameCounter);
    }

    private static void assertResumed(GameHost host, PlayScreen play) {
        host.runUntil("the level again", 60, () -> host.screenShown() == play);
        assertEquals(4, play.phase);
        int before = PlayScreen.frameCounter;
        host.frames(10);
        assertEquals(before + 10, PlayScreen.frameCounter);
    }
}
