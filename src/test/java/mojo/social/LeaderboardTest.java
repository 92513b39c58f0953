/*
 * Seeds the game's server with three scores over two modes and saves a session for Ace with a
 * pending score of 300 in mode 1. It then drives the leaderboard and profile by taps. It checks
 * that the pending score is uploaded and ranked, that the own row has its own tint, and that a
 * rename through the Android dialog reaches the server and the list. An empty name must be refused
 * and leave the server's name unchanged. Later steps read the name set earlier, so the order
 * matters.
 */
package mojo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import mojo.AppContext;

import net.brinevio.radiant.hd.GameHost;
import net.brinevio.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * LEADERBOARD with a saved session: the pending score goes to the game's server and comes back
 * ranked among the others; a name set through the profile is what the server keeps and shows, and
 * an empty one it refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    @Test
    public void pendingScoreIsRankedAndNewNameIsShown() throws Exception {
        GameServer server = Online.startServer();
        server.addScore("Bob", 1, 500);
        server.addScore("Cid", 1, 100);
        server.addScore("Dee", 0, 50);
        GameHost host = GameHost.launch();
        // The session is registered with the device's own id after launch, and saveSession follows
        // launch and comes before the first frame, as it requires.
        server.addSession("s1", AppContext.getUdid(), "Ace");
        Online.saveSession("s1", "Ace", 1, 300);
        host.waitForScreen(app.game.MenuScreen.class, 30);

        Online.tap(host, "LEADERBOARD");
        Online.waitFor(host, "the CASUAL rows", () -> Online.texts(host).contains("Cid"));
        // Ace's 300 is ranked between Bob's 500 and Cid's 100, and Dee, scored in mode 0, is
        // absent from these rows.
        assertTrue(Online.texts(host), Online.texts(host).startsWith("CASUAL SURVIVAL HARDCORE 1 Bob 500 2 Ace 300 3 Cid 100"));
        assertEquals(300, server.scoreOf("s1", 1));
        // Once the server holds the score, no pending score for mode 1 is kept on the device.
        assertFalse(FacebookClient.hasScore(1));
        // The own row's tint is taken here and must differ from another player's row.
        int own = Online.label(host, "Ace").tint;
        assertNotEquals(own, Online.label(host, "Bob").tint);

        Online.tap(host, "Profile");
        Online.waitFor(host, "the profile", () -> Online.shows(host, ProfileScreen.INSTANCE) && Online.texts(host).contains("Ace"));
        Online.tap(host, "Ace");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The Android dialog's view is the edit field, prefilled with the current name.
        EditText field = (EditText) ((ShadowAlertDialog) Shadow.extract(dialog)).getView();
        assertEquals("Ace", field.getText().toString());
        field.setText("Zed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: the server must hold the new name and the progress popup
        // must be gone before the profile text is read.
        Online.waitFor(host, "the new name", () -> "Zed".equals(server.nameOf("s1")) && Online.popup(host) == null);
        assertTrue(Online.texts(host), Online.texts(host).contains("Username Zed"));

        Online.tap(host, "MENU");
        Online.waitFor(host, "the leaderboard", () -> Online.shows(host, ScoresScreen.instance));
        Online.tap(host, "SURVIVAL");
        Online.waitFor(host, "the SURVIVAL rows", () -> Online.texts(host).contains("Dee"));
        // SURVIVAL lists Dee's mode-0 score, and none of the mode-1 names.
        assertFalse(Online.texts(host).contains("Bob"));
        Online.tap(host, "CASUAL");
        Online.waitFor(host, "the CASUAL rows again", () -> Online.texts(host).contains("Bob"));
        assertTrue(Online.texts(host), Online.texts(host).contains("1 Bob 500 2 Zed 300 3 Cid 100"));
        // The renamed row keeps the own-row tint, so the tint follows the session and not the name
        // text.
        assertEquals(own, Online.label(host, "Zed").tint);

        // An empty name: the server refuses it and the profile says so.
        Online.tap(host, "Profile");
        Online.waitFor(host, "the profile", () -> Online.shows(host, ProfileScreen.INSTANCE) && Online.texts(host).contains("Zed"));
        Online.tap(host, "Zed");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ShadowAlertDialog) Shadow.extract(dialog)).getView()).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Popups ending in "..." are progress messages, so the wait runs past them to the final
        // answer.
        Online.waitFor(host, "the refusal", () -> Online.popup(host) != null && !Online.popup(host).endsWith("..."));
        assertEquals("This username is not available", Online.popup(host));
        // The refused rename leaves the name from the earlier step on the server.
        assertEquals("Zed", server.nameOf("s1"));
        server.stop();
    }
}
