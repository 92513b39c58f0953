/*
 * Base for progress trackers. It holds the shared AchievementSet, a state code and feature flags,
 * and turns index-based progress calls into key-based backend calls only when a value actually
 * increases.
 */
package mojo.achievements;

import mojo.EventSource;

public abstract class ProgressTracker extends EventSource {

    public static AchievementSet achievementSet;
    protected int state;
    protected int flags;

    public final int getState () {
        return state;
    }

    /**
     * Progress only moves forward: percent = min(steps * 100 / total, 100), so 5 of 20 steps gives
     * 25. It is sent only when above the stored percent, which PlayGamesTracker seeds from the
     * server.
     */
    public final void setAchievementSteps (int index, int steps) {
        Achievement achievement = null;

        AchievementSet set = achievementSet;
        for (int i = 0; i < set.achievements.length; i++) {
            Achievement e = set.achievements[i];
            if (index == e.index) {
                achievement = e;
                break;
            }
        }

        if (achievement == null)
            return;

        int percent = Math.min(steps * 100 / achievement.total, 100);
        if (percent > achievement.percent) {
            achievement.steps = steps;
            achievement.percent = percent;
            onAchievementProgress(achievement.key, steps, percent);
        }
    }

    public final void setStatValue (int index, long value) {
        Stat stat = achievementSet.findStat(index);
        if (stat == null)
            return;

        // Stat values only grow; equal or smaller values are ignored and never reach the backend.
        if (value > stat.progress) {
            stat.progress = value;
            onStatProgress(stat.key, value);
        }
    }

    protected abstract void onAchievementProgress (String key, int steps, int percent);
    protected abstract void onStatProgress (String key, long progress);

    /**
     * flag is a bit position; for example, flags 5 makes hasFlag(0) and hasFlag(2) true and
     * hasFlag(1) false.
     */
    public final boolean hasFlag (int flag) {
        return (flags & (1 << flag)) != 0;
    }

    /**
     * Resolves a stat index to its key; unknown indexes show nothing.
     */
    public final void showLeaderboard (int index) {
        Stat stat = achievementSet.findStat(index);
        if (stat == null)
            return;

        showLeaderboard(stat.key);
    }

    protected abstract void showLeaderboard (String key);
    public abstract boolean isSignedIn ();
    public abstract void signIn ();

    @Override
    public void citrus () { }

    public void disconnect () { }
    public abstract void showAchievements ();
    public abstract void showLeaderboards ();
}
