/*
 * Runs the online screens with no saved session, in two phases. First, the shadowed connectivity
 * manager reports a disconnected Wi-Fi network. The leaderboard and the profile then each show
 * "Connection Failed", a tap on the popup goes back, and the menu shows no news badge although the
 * server has news. Then the original network info is restored, and the leaderboard starts a login
 * that shows "Connecting..." and ends in failure, leaving the client logged out.
 */
package mojo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.game.MenuDriver;

import net.brinevio.radiant.hd.GameHost;
import net.brinevio.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * No saved session: with the network down the online screens say so; with it up the login
 * through the game's server fails its signature check and the leaderboard says so.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    @Test
    public void screensSayConnectionFailed() throws Exception {
        GameServer server = Online.startServer();
        server.addNews("News", "Text", "http://news.example/a", null, 60);
        GameHost host = GameHost.launch();
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the second phase can restore it.
        NetworkInfo up = connectivity.getActiveNetworkInfo();
        // The network goes down before the menu is shown, so its news request also finds no
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.game.MenuScreen menu = host.waitForScreen(app.game.MenuScreen.class, 30);

        Online.tap(host, "LEADERBOARD");
        Online.waitFor(host, "the leaderboard", () -> Online.shows(host, ScoresScreen.instance));
        assertEquals("Connection Failed", Online.popup(host));
        // Tapping the popup, which is the root while it is up, dismisses it and returns to the
        // screen the user came from.
        Online.tap(host, Online.root(host));
        Online.waitFor(host, "the menu", () -> Online.shows(host, menu));
        assertNull("no news badge", MenuDriver.find(Online.root(host), 6));
        Online.tap(host, "OPTIONS");
        Online.waitFor(host, "the options", () -> host.screenShown() instanceof app.game.OptionsMenu);
        Online.tap(host, "PROFILE");
        Online.waitFor(host, "the profile", () -> Online.shows(host, ProfileScreen.INSTANCE));
        assertEquals("Connection Failed", Online.popup(host));
        // From the profile the dismissal returns to the options menu, not to the main menu.
        Online.tap(host, Online.root(host));
        Online.waitFor(host, "the options", () -> host.screenShown() instanceof app.game.OptionsMenu);
        Online.tap(host, "MENU");
        Online.waitFor(host, "the menu", () -> Online.shows(host, menu));

        shadowOf(connectivity).setActiveNetworkInfo(up);
        Online.tap(host, "LEADERBOARD");
        // Two waits are needed: the first sees the login's progress message appear, and without it
        // the second could pass before the login had started.
        Online.waitFor(host, "the login", () -> "Connecting...".equals(Online.popup(host)));
        Online.waitFor(host, "the login's end", () -> !"Connecting...".equals(Online.popup(host)));
        assertEquals("Connection Failed", Online.popup(host));
        assertFalse(FacebookClient.instance.isLoggedIn());
        // The server took the signed request and answered (a refusal would have expired the
        // session, 1); it was the reply's signature that failed.
        assertEquals(0L, FacebookClient.instance.sessionExpiry);
        server.stop();
    }
}
