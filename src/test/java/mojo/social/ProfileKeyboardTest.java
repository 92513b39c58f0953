/*
 * With the qwerty keyboard qualifier, the name is edited in the game's own ConfirmDialog with an
 * EditField instead of an Android dialog, and the whole path is driven by key events. On the main
 * menu, two DPAD_DOWN presses move to the third button, OPTIONS. ENTER and BUTTON_R1 on the
 * options menu lead to the profile, and two ENTERs there open the dialog. Key edits turn "Ace"
 * into "Axcy", and the server must store that name.
 */
package mojo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import mojo.AppContext;
import mojo.widget.EditField;

import net.brinevio.radiant.hd.GameHost;
import net.brinevio.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With a hardware keyboard the name is edited in the game's own dialog, by keys, and the server keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty")
public class ProfileKeyboardTest {
    @Test
    public void nameEditedInTheGamesDialog() throws Exception {
        GameServer server = Online.startServer();
        GameHost host = GameHost.launch();
        server.addSession("s1", AppContext.getUdid(), "Ace");
        Online.saveSession("s1", "Ace", 1, 0);
        host.waitForScreen(app.game.MenuScreen.class, 30);

        // The first ENTER on each menu turns on key navigation.
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_ENTER);
        Online.waitFor(host, "the options", () -> host.screenShown() instanceof app.game.OptionsMenu);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_BUTTON_R1);
        Online.waitFor(host, "the profile", () -> Online.shows(host, ProfileScreen.INSTANCE) && Online.texts(host).contains("Ace"));
        // As on each menu, the first ENTER turns on key navigation and the second presses the
        // focused name.
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_ENTER);
        Online.waitFor(host, "the name dialog", () -> host.screenShown() instanceof ConfirmDialog);
        // The dialog's root is a widget Screen whose focus is the edit field.
        EditField field = (EditField) ((mojo.widget.Screen) Online.root(host)).focus;
        assertEquals("Ace", field.getText());
        // With the cursor at the end, DEL leaves "Ac", LEFT puts the cursor between A and c, X
        // gives "Axc", RIGHT returns to the end, and Y gives "Axcy".
        host.key(KeyEvent.KEYCODE_DEL);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_X);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_Y);
        assertEquals("Axcy", field.getText());
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_ENTER);
        // The wait ends only with the name stored on the server, the profile back on stage and no
        // popup, so the text read next is the updated one.
        Online.waitFor(host, "the new name", () -> "Axcy".equals(server.nameOf("s1")) && Online.shows(host, ProfileScreen.INSTANCE)
                && Online.popup(host) == null);
        assertTrue(Online.texts(host), Online.texts(host).contains("Username Axcy"));
        server.stop();
    }
}
