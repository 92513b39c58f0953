package mojo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import app.game.OptionsMenu;
import mojo.social.MenuScreen2;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A gamepad in the main menu: A takes the menu to arrow keys, the stick and the hat move down, A
 * selects, B goes back and, on the main menu, quits.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
    @Test
    public void stickAndHatMoveTheFocusASelectsBGoesBack() throws Exception {
        GameHost host = GameHost.launch();
        host.waitForScreen(app.game.MenuScreen.class, 30);
        // A held key that the device reports as repeated, with no characters, is taken in stride.
        host.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_DOWN, 3));
        host.frame();
        assertFalse(MenuScreen2.useArrowKeys);
        host.key(KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(MenuScreen2.useArrowKeys);

        // START is selected; the stick moves to LEADERBOARD, the hat to OPTIONS (each pressed and let go).
        host.gamepad(MotionEvent.AXIS_Y, 0.9f);
        host.gamepad(MotionEvent.AXIS_Y, 0.1f);
        host.gamepad(MotionEvent.AXIS_HAT_Y, 1f);
        host.gamepad(MotionEvent.AXIS_HAT_Y, 0f);
        host.key(KeyEvent.KEYCODE_BUTTON_A);
        host.runUntil("the options", 60, () -> host.screenShown() instanceof OptionsMenu);

        // B is back: to the main menu, and from there out of the game.
        host.key(KeyEvent.KEYCODE_BUTTON_B);
        host.runUntil("the main menu", 60, () -> host.screenShown() instanceof app.game.MenuScreen);
        host.key(KeyEvent.KEYCODE_BUTTON_B);
        host.frames(2);
        for (int i = 0; i < 100 && !host.activity.isFinishing(); i++) Thread.sleep(50);
        assertTrue(host.activity.isFinishing());
    }
}
