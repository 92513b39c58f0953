/*
 * Walks to the CASUAL picker, starts its shown level and waits for play. It then follows the first
 * Turret found until it goes inactive, checks that the score and the player's cash grow, and waits
 * for the level to end back on the picker. There it checks the unlock and the best-score text.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import mojo.TextAppender;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Level 1 from the picker: the ship's shots bring down the turret and the score grows, the drop it
 * leaves is taken, and clearing the level opens level 2 and shows level 1's best score.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {
    @Test
    public void levelOneIsPlayedAndCleared() throws Exception {
        GameHost host = GameHost.launch();
        ResultsScreen picker = Walk.toPicker(host, Walk.CASUAL);
        PlayScreen play = Walk.startShownLevel(host);
        Walk.untilPlaying(host, play);
        assertEquals(0, play.score);
        // The cash is recorded now, so taking the drop shows up as any later increase.
        int cash = play.player.cash;

        // A one-element array lets the lambda below store the turret it finds, because a lambda
        // can only capture effectively final locals.
        Turret[] turret = new Turret[1];
        host.runUntil("the turret", 200, () -> (turret[0] = find(play, Turret.class)) != null);
        host.runUntil("the turret falls", 600, () -> !turret[0].isActive());
        assertTrue("score " + play.score, play.score >= 50);
        host.runUntil("its drop is taken", 600, () -> play.player.cash > cash);
        assertEquals(0, play.taskIndex);

        Walk.untilShopLeft(host);
        host.runUntil("level cleared", 1500, () -> host.screenShown() == picker);
        // The score is read once the level has ended, which is the value the picker's best-score
        // text must show.
        int score = play.score;
        assertEquals(1, MenuDriver.field(picker, "unlockLimit"));
        assertEquals(1, MenuDriver.field(picker, "levelIndex"));
        // After the clear, the selection sits on index 1, as asserted just above. LEFT moves it
        // back to index 0, the cleared level, whose best score the text then shows.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        TextAppender shown = (TextAppender) MenuDriver.field(picker, "textBuffer");
        assertEquals("BEST SCORE: " + score, new String(shown.chars, 0, shown.length));
    }

    /**
     * The scan runs from the last sprite down to the first, so with several matches the
     * highest-indexed one is returned. With none it returns null, which keeps runUntil polling.
     */
    static <T> T find(PlayScreen play, Class<T> type) {
        Actor[] sprites = play.getSprites();
        for (int i = play.getSpriteCount() - 1; i >= 0; i--) {
            if (type.isInstance(sprites[i])) return type.cast(sprites[i]);
        }
        return null;
    }
}
