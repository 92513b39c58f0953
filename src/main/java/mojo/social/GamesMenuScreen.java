/*
 * Offers achievements, leaderboards and sign-out from the progress tracker, and shows a menu only
 * when the tracker's flags enable more than one of them. populate adds a button per enabled
 * feature. It packs an action code in the low byte and, for a single leaderboard, the stat index
 * above it; onItemChosen splits the two back out. While shown, the screen listens to the tracker
 * and leaves when the tracker reports code 1.
 */
package mojo.social;

import mojo.AppContext;
import mojo.Game;
import mojo.Screen;
import mojo.Strings;
import mojo.achievements.AchievementSet;
import mojo.achievements.ProgressTracker;
import mojo.achievements.Stat;
import mojo.widget.Container;

/**
 * A game services menu.
 */
public final class GamesMenuScreen extends MenuScreen2 {

    /**
     * Shows the game services menu when more than one option is available,
     * otherwise opens the only available view directly.
     * 
     * @param screen The previous screen.
     */
    public static void showMenu(Screen screen) {
        ProgressTracker tracker = AppContext.getProgressTracker();
        // With tracker flag 1 set, nothing is opened.
        if (tracker.hasFlag(1)) {
            return;
        }

        AchievementSet set = ProgressTracker.achievementSet;

        boolean hasAchievements =
                tracker.hasFlag(3) && set.hasAchievements();
        boolean hasLeaderboards =
                tracker.hasFlag(2)
                        && (set.stats.length > 0);
        boolean hasSignOut = tracker.hasFlag(6);

        // Sign-out counts toward the option total but has no direct path, so if it is the only
        // option nothing opens.
        int options = 0;
        if (hasAchievements) {
            options++;
        }
        if (hasLeaderboards) {
            options++;
        }
        if (hasSignOut) {
            options++;
        }

        if (options > 1) {
            GamesMenuScreen.instance.parent = screen;
            Game.instance.setScreen(GamesMenuScreen.instance);
        } else if (hasAchievements) {
            tracker.showAchievements();
        } else if (hasLeaderboards) {
            tracker.showLeaderboards();
        }
    }

    /**
     * Submits a score to a leaderboard when signed in and leaderboards are
     * enabled.
     */
    public static void submitScore(int leaderboard, int score) {
        ProgressTracker tracker = AppContext.getProgressTracker();
        // Does nothing when there is no tracker, the player is not signed in, or leaderboards
        // (flag 2) are off. The score is widened to long for setStatValue.
        if ((tracker != null) && tracker.isSignedIn()) {
            if (tracker.hasFlag(2)) {
                tracker.setStatValue(leaderboard,
                        (long) score);
            }
        }
    }

    public static final GamesMenuScreen instance = new GamesMenuScreen();

    @Override
    protected final void populate(Container root) {
        ProgressTracker tracker = AppContext.getProgressTracker();
        AchievementSet set = ProgressTracker.achievementSet;

        if (tracker.hasFlag(1)) {
            addLabeledButton(root, this, 2, "Favorite");
        }
        if (tracker.hasFlag(3) && set.hasAchievements()) {
            addLabeledButton(root, this, 5, Strings.localize(
                    "Achievements"));
        }
        if (tracker.hasFlag(2)) {
            if (set.stats.length == 1) {
                Stat stat = set.stats[0];
                // A single leaderboard opens directly: with stat index 2 the code is 0x203, which
                // onItemChosen reads as case 3 with statIndex 2. Several leaderboards use plain
                // code 4 for the full list.
                int action = 3 | (stat.index << 8);
                addLabeledButton(root, this, action, Strings.localize(
                        "Leaderboards"));
            } else if (set.stats.length > 1) {
                addLabeledButton(root, this, 4, Strings.localize(
                        "Leaderboards"));
            }
        }
        if (tracker.hasFlag(6)) {
            addLabeledButton(root, this, 8, Strings.localize(
                    "Sign Out"));
        }
        setMenuGroup(root);
    }

    @Override
    protected final void populateAlt(Container actions) {
        addBackButton(actions);
    }

    @Override
    public final void onShow() {
        super.onShow();
        AppContext.getProgressTracker().addListener(this);
    }

    @Override
    public final void onHide() {
        // Paired with onShow's addListener, so the tracker stops sending events once the menu is
        // hidden.
        AppContext.getProgressTracker().removeListener(this);
    }

    @Override
    public void citrus() {
    }

    @Override
    protected final void onItemChosen(int index) {
        ProgressTracker tracker = AppContext.getProgressTracker();

        // Only the low byte selects the action; the upper bits carry the stat index for case 3.
        switch (index & 0xff) {
        default:
            break;
        case 2:
            Game.instance.playClick();
            break;
        case 1:
            returnToParent();
            break;
        case 3:
            Game.instance.playClick();
            int statIndex = index >> 8;
            tracker.showLeaderboard(statIndex);
            break;
        case 4:
            Game.instance.playClick();
            tracker.showLeaderboards();
            break;
        case 5:
            Game.instance.playClick();
            tracker.showAchievements();
            break;
        case 8:
            // Sign-out disconnects the tracker, then leaves the menu.
            tracker.disconnect();
            returnToParent();
            break;
        }
    }

    @Override
    public final void onEvent(int code, Object source, Object arg) {
        // Dismissing the message popup leaves at once, and tracker code 1 leaves through
        // returnToParent. Any other event goes to the base class.
        if (source == this.messagePopup) {
            returnToParentNow();
        } else if (source == AppContext.getProgressTracker()) {
            if (code == 1) {
                returnToParent();
            }
        } else {
            super.onEvent(code, source, arg);
        }
    }
}
