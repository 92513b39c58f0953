package mojo.social;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.game.SaveSlot;
import mojo.AppContext;
import mojo.Rect;
import mojo.widget.Container;
import mojo.widget.TextLabel;
import mojo.widget.TextOverlay;
import mojo.widget.Widget;

import net.brinevio.radiant.hd.GameHost;
import net.brinevio.server.GameServer;

/** What the online tests share: the server, the saved session, and reading and tapping the menu on show. */
final class Online {
    private Online() {
    }

    /** The game's server stand-in on a free port of this machine, where the game is pointed. */
    static GameServer startServer() throws Exception {
        GameServer server = new GameServer(0);
        server.start();
        System.setProperty("radiant.server", server.getUrl());
        return server;
    }

    /**
     * Saves a session as a login through the game's server would have left it (slot 4), with a
     * pending score for mode, through the game's own code. Call after launch, before the first frame.
     */
    static void saveSession(String token, String name, int mode, int pendingScore) {
        FacebookClient client = new FacebookClient("radiant");
        client.clientKey = client.clientId;
        client.sessionToken = token;
        client.sessionExpiry = AppContext.now() + 86400000L;
        client.userName = name;
        FacebookClient.storeScore(mode, pendingScore);
        SaveSlot slot = new SaveSlot();
        client.saveState(slot.getBuffer());
        slot.saveToSlot(4);
    }

    /** Whether the screen is on stage, its fade-in over. */
    static boolean shows(GameHost host, mojo.Screen screen) {
        return host.screenShown() == screen;
    }

    /** The menu screen's root as shown: the message popup while one is up. */
    static Widget root(GameHost host) {
        return ((MenuScreen2) host.screen()).displayRoot;
    }

    /** The popup's message, or null when none is up. */
    static String popup(GameHost host) {
        Widget root = root(host);
        return root instanceof TextOverlay ? ((TextOverlay) root).text : null;
    }

    /** Every label's text of the shown root, in drawing order, joined by spaces. */
    static String texts(GameHost host) {
        List<String> out = new ArrayList<String>();
        for (TextLabel label : labels(root(host), new ArrayList<TextLabel>())) out.add(textOf(label));
        return String.join(" ", out);
    }

    static TextLabel label(GameHost host, String text) {
        for (TextLabel label : labels(root(host), new ArrayList<TextLabel>())) {
            if (text.equals(textOf(label))) return label;
        }
        throw new AssertionError("no label " + text + " in " + texts(host));
    }

    /** A tap in the middle of the widget, once its screen has faded in and been drawn. */
    static void tap(GameHost host, Widget widget) {
        host.runUntil("the fade's end", 300, () -> host.screenShown() == host.screen());
        host.frames(2);
        Rect r = widget.getBounds();
        host.tap(r.left + r.right / 2, r.top + r.bottom / 2);
    }

    static void tap(GameHost host, String text) {
        tap(host, label(host, text));
    }

    /** Runs frames, giving the game's requests real time, until the condition holds. */
    static void waitFor(GameHost host, String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached: " + what + "; shown: " + host.screen() + " " + popup(host) + " / " + texts(host));
            host.frame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    private static List<TextLabel> labels(Widget widget, List<TextLabel> out) {
        if (widget instanceof TextLabel) out.add((TextLabel) widget);
        if (widget instanceof Container) {
            Container c = (Container) widget;
            for (int i = 0; i < c.childCount; i++) labels(c.children[i], out);
        }
        return out;
    }

    static String textOf(TextLabel label) {
        try {
            Field text = TextLabel.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(label);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }
}
