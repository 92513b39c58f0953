package app.game;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static app.game.MenuDriver.shown;
import static app.game.MenuDriver.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.PlayServicesForTests;
import com.google.android.gms.auth.api.signin.internal.SignInStore;

import mojo.AppContext;
import mojo.achievements.ProgressTracker;
import mojo.social.GamesMenuScreen;
import mojo.social.TextArrayItem;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Google Play Games from the main menu: without an account on the device, the sign-in the menu
 * starts by itself and the one the prompt's OK starts are cancelled; with one, sign-in succeeds,
 * cleared levels' progress and scores reach the services, their screens open, and sign-out
 * returns to the prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private static final String PLAYER = "pilot@example.com";

    @Test
    public void signInAchievementsLeaderboardsSignOut() throws Exception {
        // The game's achievements as configured in the Play Console: 0, 5, 6 and 7 are incremental.
        int[] totals = {30, 1, 1, 1, 1, 2000, 2, 5000, 1};
        for (int i = 0; i < totals.length; i++) PlayServicesForTests.defineAchievement("achievement_" + i, totals[i] > 1, totals[i]);
        GameHost host = GameHost.launch();
        MenuScreen menu = host.waitForScreen(MenuScreen.class, 30);
        ProgressTracker tracker = AppContext.getProgressTracker();

        // Option 256 (on by default) signs in by itself; the sign-in screen, backed out of,
        // cancels it and the option goes off.
        answer(host, signInScreen(host), Activity.RESULT_CANCELED, null);
        assertEquals(3, tracker.getState());
        assertFalse(Game.instance2.hasFlag(256));

        // The Play Games icon shows the prompt; its OK (key 7) opens the sign-in screen again.
        tap(host, menu, 8);
        PauseScreen prompt = shown(host, PauseScreen.class);
        assertArrayEquals(TextArrayItem.itemsAt(1176), new String[] {prompt.firstLabel, prompt.secondLabel});
        host.key(KEYCODE_ENTER);
        answer(host, signInScreen(host), Activity.RESULT_CANCELED, null);
        assertEquals(3, tracker.getState());
        assertSame(prompt, host.screenShown());

        // OK (touch); on the sign-in screen the player adds an account and signs in with it.
        tap(host, prompt, 1);
        IntentForResult signIn = signInScreen(host);
        PlayServicesForTests.makeAccountAvailable(PLAYER);
        answer(host, signIn, Activity.RESULT_OK, new Intent());
        GamesMenuScreen games = shown(host, GamesMenuScreen.class);
        assertTrue(tracker.isSignedIn());
        assertTrue(Game.instance2.hasFlag(256));
        host.key(KEYCODE_BACK);
        shown(host, MenuScreen.class);

        // HARDCORE: level 1 cleared, then level 2, each end reported to the picker as a level's
        // end does. Their chart tracks hold 1 and 8 targets (achievement 0); clearing a HARDCORE
        // level reaches achievements 6 (levels unlocked) and 8.
        tap(host, menu, 1);
        tap(host, shown(host, ModeSelectScreen.class), 4);
        ResultsScreen picker = shown(host, ResultsScreen.class);
        picker.onLevelFinished(true, picker.levels[0].entries.length, 1500);
        assertEquals(1, steps(0));
        assertEquals(1500L, (long) PlayServicesForTests.bestScore(PLAYER, "leaderboard_hardcore"));
        picker.onLevelFinished(true, picker.levels[1].entries.length, 2000);
        assertEquals(9, steps(0));
        assertEquals(1, steps(8));
        for (int i = 1; i < totals.length; i++) assertEquals("achievement " + i, i == 6 || i == 8, steps(i) > 0);
        assertEquals(3500L, (long) PlayServicesForTests.bestScore(PLAYER, "leaderboard_hardcore"));
        host.key(KEYCODE_BACK);
        shown(host, MenuScreen.class);

        // Signed in, the icon opens the games menu: Achievements, Leaderboards, Sign Out.
        tap(host, menu, 8);
        assertSame(games, shown(host, GamesMenuScreen.class));
        tap(host, games, 5);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", answer(host, started(host, 29443), Activity.RESULT_OK, null));
        tap(host, games, 4);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", answer(host, started(host, 29443), Activity.RESULT_OK, null));
        tap(host, games, 8);
        shown(host, MenuScreen.class);
        assertFalse(tracker.isSignedIn());
        assertNull(SignInStore.getInstance(host.activity).getSignedInAccount());
        assertFalse(Game.instance2.hasFlag(256));
        tap(host, menu, 8);

        // The account is still on the device, so OK now signs in without a screen.
        tap(host, shown(host, PauseScreen.class), 1);
        assertSame(games, shown(host, GamesMenuScreen.class));
        assertTrue(tracker.isSignedIn());

        // Signed out elsewhere (the account leaves the device): the next score sent finds it out
        // and the game signs out, leaving the player on the level picker.
        host.key(KEYCODE_BACK);
        tap(host, shown(host, MenuScreen.class), 1);
        tap(host, shown(host, ModeSelectScreen.class), 4);
        assertSame(picker, shown(host, ResultsScreen.class));
        PlayServicesForTests.makeAccountAvailable(null);
        picker.onLevelFinished(true, picker.levels[1].entries.length, 2500);
        host.frames(30);
        assertFalse(tracker.isSignedIn());
        assertSame(picker, host.screenShown());
    }

    private static int steps(int achievement) {
        return PlayServicesForTests.achievementSteps(PLAYER, "achievement_" + achievement);
    }

    private static IntentForResult signInScreen(GameHost host) {
        IntentForResult started = started(host, 29442);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());
        return started;
    }

    /** The activity the game started for a result, within a few frames. */
    private static IntentForResult started(GameHost host, int requestCode) {
        IntentForResult started = null;
        for (int i = 0; i < 10 && started == null; i++) {
            host.frame();
            started = shadowOf(host.activity).getNextStartedActivityForResult();
        }
        assertNotNull("nothing started", started);
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** The started activity returns its result; the action it was started with is returned. */
    private static String answer(GameHost host, IntentForResult started, int resultCode, Intent data) {
        shadowOf(host.activity).receiveResult(started.intent, resultCode, data);
        host.frames(2);
        return started.intent.getAction();
    }
}
