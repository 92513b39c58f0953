/*
 * Subclasses the tracker so that its two progress hooks append lines to sent; the other hooks do
 * nothing and sign-in is always reported. Before each test, a static set of two achievements and
 * one stat is installed. JUnit makes a new instance per test, so sent and the tracker start empty
 * each time.
 */
package mojo.achievements;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** What the tracker passes on to the games services: only progress that rises. */
public class ProgressTrackerTest {
    private final List<String> sent = new ArrayList<>();
    private final ProgressTracker tracker = new ProgressTracker() {
        @Override protected void onAchievementProgress(String key, int steps, int percent) { sent.add(key + " " + steps + " " + percent); }
        @Override protected void onStatProgress(String key, long progress) { sent.add(key + " " + progress); }
        @Override protected void showLeaderboard(String key) { }
        @Override public boolean isSignedIn() { return true; }
        @Override public void signIn() { }
        @Override public void showAchievements() { }
        @Override public void showLeaderboards() { }
    };

    @Before
    public void set() {
        AchievementSet set = new AchievementSet();
        // The stored indexes 5 and 2 differ from the array positions 0 and 1. The calls below look
        // achievements up by the stored index.
        set.achievements = new Achievement[] {achievement(5, "five", 8), achievement(2, "two", 300)};
        Stat stat = new Stat();
        stat.index = 1;
        stat.key = "board";
        set.stats = new Stat[] {stat};
        ProgressTracker.achievementSet = set;
    }

    private static Achievement achievement(int index, String key, int total) {
        Achievement a = new Achievement();
        a.index = (byte) index;
        a.key = key;
        a.total = total;
        return a;
    }

    @Test
    public void achievementStepsAreSentWhenTheirPercentRises() {
        // 3 × 100 / 8 = 37.5, truncated to 37. The same call repeated is not sent, because the
        // percent does not rise.
        tracker.setAchievementSteps(5, 3);  // by the stored index: 3 of 8 is 37 percent
        tracker.setAchievementSteps(5, 3);
        tracker.setAchievementSteps(2, 2);  // 2 of 300 stays at 0 percent
        // 2 of 300 is 0 percent, no rise from the start, so it is not sent. 3 of 300 is 1 percent,
        // which is sent with its steps.
        tracker.setAchievementSteps(2, 3);
        tracker.setAchievementSteps(0, 9);  // no achievement 0
        // 12 of 8 would be 150 percent, capped at 100, while the steps stay 12. Then 20 also gives
        // 100, so it is not sent.
        tracker.setAchievementSteps(5, 12); // capped at 100 percent
        tracker.setAchievementSteps(5, 20);
        assertEquals(List.of("five 3 37", "two 3 1", "five 12 100"), sent);
    }

    @Test
    public void statValuesAreSentWhenTheyRise() {
        // 0 is not above the starting value, so it is not sent. 400 after 500 falls and is
        // dropped, and 501 rises, so it is sent.
        tracker.setStatValue(1, 0);
        tracker.setStatValue(1, 500);
        tracker.setStatValue(1, 400);
        tracker.setStatValue(0, 900);       // no stat 0
        tracker.setStatValue(1, 501);
        assertEquals(List.of("board 500", "board 501"), sent);
    }
}
