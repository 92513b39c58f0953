package mojo.geom;

import mojo.BaseObject;

/**
 * Defines a four-dimensional fixed-point vector.
 */
public final class Vec4 extends BaseObject {
    /**
     * A vector with all components set to one.
     */
    public static Vec4 ONE = new Vec4(0x10000, 0x10000, 0x10000, 0x10000);
    /**
     * A vector with all components set to zero.
     */
    public static Vec4 ZERO = new Vec4(0, 0, 0, 0);

    /**
     * The X coordinate of the vector.
     */
    public int c0;
    /**
     * The Y coordinate of the vector.
     */
    public int c1;
    /**
     * The Z coordinate of the vector.
     */
    public int c2;
    /**
     * The W coordinate of the vector.
     */
    public int c3;

    /**
     * Initializes a new {@link Vec4} instance.
     */
    public Vec4() {
    }

    /**
     * Initializes a new {@link Vec4} instance.
     *
     * @param c0 The X coordinate of the vector.
     * @param c1 The Y coordinate of the vector.
     * @param c2 The Z coordinate of the vector.
     * @param c3 The W coordinate of the vector.
     */
    private Vec4(int c0, int c1, int c2, int c3) {
        // Private, so only the ONE and ZERO constants are built with explicit components.
        this.c0 = c0;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
    }

    @Override
    public void citrus() {}

    /**
     * Compares two {@link Vec4} values.
     *
     * @param o The object to compare against.
     * @return <c>true</c> if object value is equal to this object instance; otherwise, <c>false</c>.
     */
    @Override
    public final boolean equals(Object o) {
        // Rejects null and every other type, Vec3 included.
        if (!(o instanceof Vec4))
            return false;

        return c0 == ((Vec4)o).c0 && c1 == ((Vec4)o).c1 && c2 == ((Vec4)o).c2 && c3 == ((Vec4)o).c3;
    }

    /**
     * Returns the hash code for the {@link Vec4}.
     *
     * @return The 32-bit signed integer hash code for the current {@link Vec4}.
     */
    @Override
    public final int hashCode() {
        // Equal pairs cancel: ONE gives 0x10000 ^ 0x10000 ^ 0x10000 ^ 0x10000 = 0, the same hash
        // as ZERO.
        return c0 ^ c1 ^ c2 ^ c3;
    }
}
