package app.game;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_BUTTON_L1;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static app.game.MenuDriver.shown;
import static app.game.MenuDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.io.File;
import java.nio.file.Files;

import mojo.AppContext;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * OPTIONS: the music slider and the vibration toggle change the settings, which leaving saves.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    @Test
    public void musicVolumeAndVibrationAreChangedAndSaved() throws Exception {
        GameHost host = GameHost.launch();
        MenuScreen menu = host.waitForScreen(MenuScreen.class, 30);
        assertEquals(100, AppContext.getChannelVolume(0));
        tap(host, menu, 3); // OPTIONS
        OptionsMenu options = shown(host, OptionsMenu.class);

        tap(host, options, 6); // the middle of the music slider
        assertEquals(60, AppContext.getChannelVolume(0));
        host.key(KEYCODE_DPAD_CENTER); // arrow mode on, the music slider focused
        host.key(KEYCODE_DPAD_LEFT);
        assertEquals(50, AppContext.getChannelVolume(0));
        tap(host, options, 3); // vibration off
        assertFalse(Game.instance2.hasFlag(1));
        tap(host, options, 8); // the sound slider's minimum arrow
        assertEquals(0, AppContext.getChannelVolume(1));
        host.key(KEYCODE_BUTTON_L1); // the bottom-left button: back
        assertSame(menu, shown(host, MenuScreen.class));

        byte[] slot = Files.readAllBytes(new File(host.activity.getFilesDir(), "0").toPath());
        assertEquals(4, slot[8]); // status
        assertEquals(50, slot[9]); // music
        assertEquals(0, slot[10]); // sound
        assertEquals((short) 0xff7e, (short) ((slot[11] & 0xff) << 8 | slot[12] & 0xff)); // all options but 1 and 0x80
        // SaveRestartTest starts a new process on such a save.

    }

    /** A television: a launch of its own, in a JVM of its own, as each test class gets. */
    @RunWith(RobolectricTestRunner.class)
    public static class OnATelevisionTest {
        @Test
        public void overscanKeepsTouchesOnTheirButtons() throws Exception {
            // No touch screen: the game takes the device for a television, and OPTIONS shows OVERSCAN.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
            GameHost host = GameHost.launch();
            MenuScreen menu = host.waitForScreen(MenuScreen.class, 30);
            tap(host, menu, 3); // OPTIONS
            tap(host, shown(host, OptionsMenu.class), 13); // OVERSCAN on
            host.key(KEYCODE_BACK);
            assertSame(menu, shown(host, MenuScreen.class));
            assertEquals(64, AppContext.display.getLeft()); // the view inside its 5% margins
            tap(host, menu, 3); // where the player sees OPTIONS
            shown(host, OptionsMenu.class);
        }
    }
}
