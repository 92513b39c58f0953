package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The collision grid: an actor taken out twice, on despawn and again on cleanup, leaves the others in place. */
public class SpatialGridTest {
    @Test
    public void aSecondRemoveLeavesTheOtherActors() {
        SpatialGrid grid = new SpatialGrid();
        Actor a = actor(), b = actor(), c = actor();
        grid.insert(a);
        grid.insert(b);
        grid.insert(c);
        grid.remove(a);
        grid.remove(a);
        int level = b.gridLevel;
        assertEquals(2, grid.counts[level]);
        assertSame(c, grid.levels[level][0]);
        assertSame(b, grid.levels[level][1]);
        grid.remove(b);
        assertEquals(1, grid.counts[level]);
        assertSame(c, grid.levels[level][0]);
    }

    /** A 100-pixel actor, which lands in level 7. */
    private static Actor actor() {
        Actor actor = new Actor();
        actor.right = 100;
        actor.bottom = 100;
        return actor;
    }
}
