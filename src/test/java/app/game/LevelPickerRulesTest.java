package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** The level picker's unlock rule and best scores, as a level's end reports to it. */
public class LevelPickerRulesTest {
    private final ResultsScreen picker = new ResultsScreen();
    private final int[][] scores = new int[4][3];
    private final int[] unlocked = new int[4];

    @Before
    public void threeLevelsInMode1() throws Exception {
        Game.instance2 = new Game();
        picker.levels = new Stage2[3];
        set("scores", scores);
        set("unlockedLevels", unlocked);
        set("levelCounts", new int[3]);
        set("bestScores", scores[1]);
        set("mode", 1);
    }

    @Test
    public void clearingTheHighestOpenLevelOpensAndSelectsTheNext() throws Exception {
        finish(0, false, 500); // lost: nothing opens
        assertArrayEquals(new int[] {0, 0, 0, 0}, unlocked);
        finish(0, true, 300);
        assertArrayEquals(new int[] {0, 1, 0, 0}, unlocked);
        assertEquals(1, get("levelIndex"));
        finish(0, true, 900); // a replay of an open level opens nothing more
        assertArrayEquals(new int[] {0, 1, 0, 0}, unlocked);
        assertEquals(0, get("levelIndex"));
        finish(1, true, 100);
        finish(2, true, 100); // the last level: all open, the selection stays
        assertArrayEquals(new int[] {0, 3, 0, 0}, unlocked);
        assertEquals(2, get("levelIndex"));
        assertArrayEquals(new int[] {900, 100, 100}, scores[1]); // best per level, mode 1 only
        assertEquals(1100, picker.sumScores(1));
    }

    private void finish(int level, boolean cleared, int score) throws Exception {
        set("levelIndex", level);
        set("unlockLimit", unlocked[1]);
        picker.onLevelFinished(cleared, 1, score);
    }

    private void set(String name, Object value) throws Exception {
        Field field = ResultsScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(picker, value);
    }

    private Object get(String name) {
        return MenuDriver.field(picker, name);
    }
}
