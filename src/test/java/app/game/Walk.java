package app.game;

import android.view.KeyEvent;

import net.brinevio.radiant.hd.GameHost;

/** A player's way from the main menu into a level, as the play tests take it. */
public final class Walk {
    public static final int CASUAL = 3;

    /** START, then the mode's button; returns the level picker. */
    public static ResultsScreen toPicker(GameHost host, int modeTag) {
        MenuDriver.tap(host, host.waitForScreen(MenuScreen.class, 30), 1);
        MenuDriver.tap(host, MenuDriver.shown(host, ModeSelectScreen.class), modeTag);
        return MenuDriver.shown(host, ResultsScreen.class);
    }

    /** Key 7 in the picker starts the shown level; a tap turns each tutorial page. */
    public static PlayScreen startShownLevel(GameHost host) {
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.runUntil("the level's first screen", 60, () -> !(host.screenShown() instanceof ResultsScreen));
        while (host.screen() instanceof Timeline) host.tap(640, 360);
        return PlayScreen.instance;
    }

    /** CASUAL's level 1, which plays itself; returns the picker, level 2 shown and open. */
    static ResultsScreen clearLevelOne(GameHost host) {
        ResultsScreen picker = toPicker(host, CASUAL);
        startShownLevel(host);
        untilShopLeft(host);
        host.runUntil("level 1 cleared", 1500, () -> host.screenShown() == picker);
        return picker;
    }

    /** Runs frames until the shop after task 2 of level 1 shows, and leaves it with L1. */
    static void untilShopLeft(GameHost host) {
        host.runUntil("the shop", 1200, () -> host.screenShown() instanceof BoardScreen);
        host.key(KeyEvent.KEYCODE_BUTTON_L1);
    }

    /** Runs frames until the level plays (phase 4). */
    public static void untilPlaying(GameHost host, PlayScreen play) {
        host.runUntil("play", 300, () -> host.screenShown() == play && play.phase == 4);
    }
}
