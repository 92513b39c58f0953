package app.game;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static app.game.MenuDriver.field;
import static app.game.MenuDriver.shown;
import static app.game.MenuDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu by touch and keys: START, a mode, the level picker (prev/next; a locked level does
 * not start, an open one does), back; ABOUT and its links, back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void startModeLevelPickerAboutAndBack() throws Exception {
        GameHost host = GameHost.launch();
        MenuScreen menu = host.waitForScreen(MenuScreen.class, 30);

        tap(host, menu, 1); // START
        ModeSelectScreen modes = shown(host, ModeSelectScreen.class);
        host.key(KEYCODE_DPAD_CENTER); // arrow mode on, CASUAL selected
        host.key(KEYCODE_DPAD_DOWN);
        host.key(KEYCODE_DPAD_CENTER); // SURVIVAL
        ResultsScreen picker = shown(host, ResultsScreen.class);
        assertEquals(0, Game.flags >> 2 & 3);
        assertEquals(2, picker.levels.length);
        assertEquals(0, field(picker, "levelIndex"));

        host.key(KEYCODE_DPAD_RIGHT);
        assertEquals(1, field(picker, "levelIndex"));
        host.key(KEYCODE_DPAD_RIGHT); // no level after the last
        assertEquals(1, field(picker, "levelIndex"));
        host.tap(540, 312); // the previous arrow
        assertEquals(0, field(picker, "levelIndex"));
        host.tap(540, 312);
        assertEquals(0, field(picker, "levelIndex"));
        host.tap(740, 312); // the next arrow
        assertEquals(1, field(picker, "levelIndex"));

        // Level 1 is locked: neither a tap on it nor the start key starts it.
        host.tap(640, 312);
        host.key(KEYCODE_DPAD_CENTER);
        host.frames(20);
        assertSame(picker, host.screenShown());
        assertNull(PlayScreen.instance);

        host.key(KEYCODE_BACK);
        assertSame(menu, shown(host, MenuScreen.class));

        // ABOUT by keys: arrow mode on, down three rows, fire.
        host.key(KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 3; i++) host.key(KEYCODE_DPAD_DOWN);
        host.key(KEYCODE_DPAD_CENTER);
        mojo.social.MenuScreen about = shown(host, mojo.social.MenuScreen.class);
        assertSame(mojo.social.MenuScreen.instance, about);
        tap(host, about, 1 << 8 | 2); // the second link row
        Intent link = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("http://localhost/support", link.getDataString());
        tap(host, about, 1); // back button
        assertSame(menu, shown(host, MenuScreen.class));

        // START again; the mode choice's back button returns to the menu.
        tap(host, menu, 1);
        assertSame(modes, shown(host, ModeSelectScreen.class));
        tap(host, modes, 1);
        assertSame(menu, shown(host, MenuScreen.class));

        // CASUAL by touch: the picker still shows level 1, locked in this mode too; level 0 starts.
        tap(host, menu, 1);
        tap(host, shown(host, ModeSelectScreen.class), 3);
        assertSame(picker, shown(host, ResultsScreen.class));
        assertEquals(1, Game.flags >> 2 & 3);
        host.key(KEYCODE_DPAD_CENTER);
        assertSame(picker, host.screenShown());
        host.key(KEYCODE_DPAD_LEFT);
        host.key(KEYCODE_DPAD_CENTER);
        host.runUntil("the level", 60, () -> !(host.screenShown() instanceof ResultsScreen));
        mojo.Screen level = host.screen(); // the level, or its tutorial first
        assertSame(PlayScreen.instance, level instanceof Timeline ? level.parent : level);
    }
}
