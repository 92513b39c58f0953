package mojo.geom;

import mojo.FixedMath;

/**
 * Defines a structure that represents an axis-aligned bounding rectangle.
 */
public final class Box {
    /**
     * The x-coordinate of the left edge of the box.
     */
    public int left;
    /**
     * The y-coordinate of the top edge of the box.
     */
    public int top;
    /**
     * The x-coordinate of the right edge of the box.
     */
    public int right;
    /**
     * The y-coordinate of the bottom edge of the box.
     */
    public int bottom;

    public void citrus() {}

    /**
     * Returns a {@link String} that represents the {@link Box}.
     *
     * @return A {@link String} that represents the {@link Box}.
     */
    @Override
    public final String toString() {
        // Edges hold fixed-point values. Each is converted with FixedMath.toFloat so the text
        // shows real coordinates rather than raw integers.
        return "<Box "
            + FixedMath.toFloat(left) + ","
            + FixedMath.toFloat(top) + ","
            + FixedMath.toFloat(right) + ","
            + FixedMath.toFloat(bottom)
            + ">";
    }
}
