/*
 * Runs the game with the German locale qualifier and reads the main menu's button labels, checking
 * that the translated strings take the place of the English ones.
 */
package mojo.social;

import static org.junit.Assert.assertEquals;

import mojo.widget.Container;
import mojo.widget.TextLabel;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a German device the shipped translation (nls_de) labels the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LanguageTest {
    @Test
    public void mainMenuShowsTheDeviceLanguage() throws Exception {
        GameHost host = GameHost.launch();
        MenuScreen2 menu = host.waitForScreen(app.game.MenuScreen.class, 30);
        // The root's first child holds the buttons, and each button's first child is its label,
        // read by reflection in Online.textOf.
        Container buttons = (Container) menu.displayRoot.children[0];
        String[] labels = new String[buttons.childCount];
        for (int i = 0; i < labels.length; i++) labels[i] = Online.textOf((TextLabel) ((Container) buttons.children[i]).children[0]);
        // Labels are joined in child order, so the order of the buttons is checked too.
        assertEquals("LOS BESTENLISTE OPTIONEN INFO", String.join(" ", labels));
    }
}
