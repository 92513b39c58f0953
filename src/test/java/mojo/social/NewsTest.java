/*
 * Serves one of the game's PNGs from a loopback HTTP server as the newest item's picture and seeds
 * the game's server with two news items. It also sets the app's install time two days back. It
 * checks that the menu shows the news badge, tag 6. The list must lead with the promo item, then
 * give the news newest first with "|" shown as a line break. The picture must be fetched, and
 * tapping the newest item and the promo item must open their links.
 */
package mojo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.game.MenuDriver;

import mojo.AppContext;
import mojo.widget.Container;
import mojo.widget.ImageView;
import mojo.widget.Widget;

import net.brinevio.radiant.hd.GameHost;
import net.brinevio.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's server has news: the main menu shows the badge, which opens the list; an item opens
 * its link. Two days after install the game's own promo item leads the list and opens its link too.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Test
    public void newsShowAsBadgeAndList() throws Exception {
        // An image host for the newest item's picture: one of the game's own PNGs.
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/img/cursor.png"));
        // Port 0 lets the system pick a free port on the loopback address, and the picture URL
        // below reads it back.
        HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pictures.createContext("/", exchange -> {
            // Every path gets the same PNG, with its exact length as the content length.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        pictures.start();
        GameServer server = Online.startServer();
        // The last argument is 604800 here (seven days of seconds) and 60 for the next item, and
        // the list shows the newer one first.
        server.addNews("Old news", "Last|week", "http://news.example/old", null, 7 * 86400);
        server.addNews("New level", "Out|now", "http://news.example/new", "http://127.0.0.1:" + pictures.getAddress().getPort() + "/new.png", 60);
        Application app = RuntimeEnvironment.getApplication();
        // 2 * 86400000 is two days in milliseconds, the install age at which the promo item joins
        // the list.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 2 * 86400000L;
        GameHost host = GameHost.launch();
        server.addSession("s1", AppContext.getUdid(), "Ace");
        Online.saveSession("s1", "Ace", 1, 0);
        host.waitForScreen(app.game.MenuScreen.class, 30);

        // The badge appears only after the news has been fetched, so this waits on the network
        // rather than on a frame count.
        Online.waitFor(host, "the news badge", () -> MenuDriver.find(Online.root(host), 6) != null);
        Online.tap(host, MenuDriver.find(Online.root(host), 6));
        Online.waitFor(host, "the news list", () -> Online.shows(host, ItemListScreen.INSTANCE) && Online.popup(host) == null);
        assertEquals("More games from us Tap to see our other games. New level Out\nnow Old news Last\nweek MENU", Online.texts(host));
        // Tags here put a value above bit 8 and 2 below: 1 << 8 | 2 is 258 for the newest item,
        // and 2 << 8 | 2 is 514 for the item that opens the promo link.
        Container newest = (Container) MenuDriver.find(Online.root(host), 1 << 8 | 2);
        ImageView picture = (ImageView) newest.children[0];
        // The width comes from the served PNG, so 32 shows the picture was fetched and decoded.
        assertEquals(32, picture.image.width);
        assertTrue(ItemListScreen.lastSyncTime > 0);

        Online.tap(host, newest);
        // The shadow activity records the VIEW intent the tap started, and taking it leaves the
        // next call free for the promo's intent.
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("http://news.example/new", opened.getDataString());
        Online.tap(host, MenuDriver.find(Online.root(host), 2 << 8 | 2));
        assertEquals("http://localhost/more", shadowOf(host.activity).getNextStartedActivity().getDataString());
        server.stop();
        pictures.stop(0);
    }
}
