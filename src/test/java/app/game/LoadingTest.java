/*
 * Launches the game under Robolectric, waits up to 30 for the main menu, and then checks that the
 * data-loaded flag is set and that fixed slots of Element.nodePool hold instances of the expected
 * types. Every check goes through assertType, which tests each given index in turn.
 */
package app.game;

import static org.junit.Assert.assertTrue;

import mojo.Element;
import mojo.geom.Curve;
import mojo.social.TextArrayItem;
import mojo.social.TextItem;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash loads every asset, the fixed pool indices hold their types, the main menu opens. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {
    @Test
    public void splashLoadsTheDataAndOpensTheMainMenu() throws Exception {
        GameHost host = GameHost.launch();
        host.waitForScreen(MenuScreen.class, 30);
        assertTrue(Game.dataLoaded);
        Element[] pool = Element.nodePool;
        assertType(pool, Actor.class, 0);
        assertType(pool, Projectile.class, 5, 16, 17, 18, 19, 20, 21);
        assertType(pool, BoardScreen.class, 15);
        assertType(pool, ResultsScreen.class, 204);
        // Besides the type check, the static ResultsScreen.instance must be the very object stored
        // in slot 204.
        assertTrue(ResultsScreen.instance == pool[204]);
        assertType(pool, Timeline.class, 205, 206, 207);
        assertType(pool, Container.class, 209);
        assertType(pool, Curve.class, 104, 105, 907, 918, 920);
        // Every slot from 219 through 906 inclusive, 688 in all, must hold a Curve.
        for (int i = 219; i <= 906; i++) assertType(pool, Curve.class, i);
        assertType(pool, Stage.class, 919);
        assertType(pool, TextArrayItem.class, 923, 1175, 1176, 1177);
        assertType(pool, FrameTicker.class, 926, 927, 928, 931, 934, 960, 961, 964, 967);
        for (int i = 943; i <= 948; i++) assertType(pool, FrameTicker.class, i);
        for (int i = 956; i <= 958; i++) assertType(pool, FrameTicker.class, i);
        for (int i = 1169; i <= 1174; i++) assertType(pool, TextItem.class, i);
    }

    private static void assertType(Element[] pool, Class<?> type, int... indices) {
        // isInstance is false for null, so an empty slot fails too, with a message such as "204
        // holds null".
        for (int i : indices) assertTrue(i + " holds " + pool[i], type.isInstance(pool[i]));
    }
}
