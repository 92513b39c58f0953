package app.game;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import mojo.Game;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After level 1's second task the ship escapes, the score multiplier pays its bonus and the shop
 * opens: with 300 cash, a tapped row and BUY buy the weapon upgrade and the cash drops by its cost;
 * the next level costs more than is left and stays unbought; L1 leaves for the last task.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Test
    public void theShopBetweenTasksSellsAnUpgradeForCash() throws Exception {
        GameHost host = GameHost.launch();
        Walk.toPicker(host, Walk.CASUAL);
        PlayScreen play = Walk.startShownLevel(host);
        host.runUntil("the escape", 1000, () -> play.phase == 3);
        int score = play.score;
        host.runUntil("the shop", 300, () -> host.screenShown() instanceof BoardScreen);
        BoardScreen shop = (BoardScreen) host.screenShown();
        assertEquals(score + play.multiplier * 100, play.score);
        Stage player = play.player;
        // The drops that reach the shop are random: the test sets the cash it shops with, so that
        // row 0 (120) is affordable and its next level (240) is not.
        player.cash = 300;
        int cash = player.cash;
        assertEquals(0, player.routeProgress[0]);

        host.tap(640, (Integer) MenuDriver.field(shop, "rowTop"));   // row 0: BLASTER level 2, 120
        host.tap(Game.screenWidth - 4, Game.screenHeight - 4);       // BUY
        assertEquals(cash - 120, player.cash);
        assertEquals(1, player.routeProgress[0]);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);                      // level 3: 240
        assertEquals(cash - 120, player.cash);
        assertEquals(1, player.routeProgress[0]);

        host.key(KeyEvent.KEYCODE_BUTTON_L1);
        Walk.untilPlaying(host, play);
        assertEquals(2, play.taskIndex);
    }
}
