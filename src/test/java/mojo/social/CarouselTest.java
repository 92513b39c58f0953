/*
 * Launches the game, opens the carousel through the main menu widget tagged 5, and turns it once
 * by a drag and twice by keys. Each choice is checked by the VIEW intent it starts. The steps
 * build on each other: ENTER after the drag picks the cover one step forward of the middle, which
 * is the third. Two DPAD_LEFT presses from there step back to the first.
 */
package mojo.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import mojo.Rect;
import mojo.widget.Widget;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More games: the main menu's icon 5 opens the carousel; drag and keys turn it; the choice opens its link. */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
    @Test
    public void carouselTurnsByDragAndKeysAndOpensTheChosenLink() throws Exception {
        GameHost host = GameHost.launch();
        MenuScreen2 menu = host.waitForScreen(app.game.MenuScreen.class, 30);
        Rect icon = childWithTag(menu.displayRoot, 5).getBounds();
        host.tap(icon.left + icon.right / 2, icon.top + icon.bottom / 2);
        // The wait compares with the singleton, so it ends only once the carousel itself is the
        // screen shown.
        host.runUntil("the carousel", 60, () -> host.screenShown() == CarouselScreen.instance);

        // It starts on the middle one of three covers; dragging left by 400 pixels turns one forward.
        host.drag(900, 300, 500, 300);
        // Ten frames let the drag's turn play out before ENTER picks the cover in front.
        host.frames(10);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("http://localhost/tides", openedLink(host));

        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Twenty frames cover the two turns started by the key presses.
        host.frames(20);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("http://localhost/radiant", openedLink(host));
    }

    /**
     * Searches only the root's direct children and returns the first match. It fails the test with
     * the tag in the message rather than returning null.
     */
    private static Widget childWithTag(mojo.widget.Container root, int tag) {
        for (int i = 0; i < root.childCount; i++) {
            if (root.children[i].getTag() == tag) return root.children[i];
        }
        throw new AssertionError("no widget with tag " + tag);
    }

    /**
     * Each call takes the next intent the shadow activity recorded, so the two checks see the two
     * launches in the order they happened.
     */
    private static String openedLink(GameHost host) {
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
