package mojo.geom;

/**
 * Provides methods to calculate bounding areas.
 */
public final class Bounds {
    /**
     * Returns a value indicating whether a point is within the specified bounds.
     *
     * @param px The x-coordinate of the point.
     * @param py The y-coordinate of the point.
     * @param bx The x-coordinate of the top-left corner of the box.
     * @param by The y-coordinate of the top-left corner of the box.
     * @param bw The width of the box.
     * @param bh The height of the box.
     * @return <c>true</c> if the point is within the specified bounds; otherwise, <c>false</c>.
     */
    public static boolean contains(int px, int py, int bx, int by, int bw, int bh) {
        // Half-open test: the left and top edges count as inside, the right and bottom edges do
        // not. With bx = 0 and bw = 10, px = 9 is inside and px = 10 is outside.
        return px >= bx && px < (bx + bw)
            && py >= by && py < (by + bh);
    }
}
