package app.game;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import mojo.Game;
import mojo.codec.RandomUtil;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CASUAL's level 2: a ship that never dodges loses its three lives to the tower's missiles; a touch
 * then retries the level from its start, which is its shop. Drops are random, and a bomb among them
 * can clear the tower, so the test seeds the game's generator once play starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeathRetryTest {
    @Test
    public void theShipDiesAndTheLevelIsRetried() throws Exception {
        GameHost host = GameHost.launch();
        ResultsScreen picker = Walk.clearLevelOne(host);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        MenuDriver.shown(host, BoardScreen.class);
        host.key(KeyEvent.KEYCODE_BUTTON_L1);
        PlayScreen play = PlayScreen.instance;
        host.runUntil("the task's intro", 120, () -> play.phase == 5);
        host.tap(Game.screenWidth - 20, Game.screenHeight - 20);   // SKIP
        Walk.untilPlaying(host, play);
        // A clock value like the one Game.initialize seeds from; with it no drop clears the tower,
        // and the last life goes 818 frames into play, with no second hit before phase 8.
        RandomUtil.seed = 1765000523645L;

        host.runUntil("the ship is lost", 3000, () -> play.phase == 8);
        assertEquals(0, play.player.lives);
        assertEquals(1, MenuDriver.field(picker, "unlockLimit"));
        host.tap(640, 360);
        host.runUntil("the level again", 200, () -> host.screenShown() instanceof BoardScreen);
        assertEquals(3, play.player.lives);
        assertEquals(0, play.score);
        assertEquals(0, play.taskIndex);
    }
}
