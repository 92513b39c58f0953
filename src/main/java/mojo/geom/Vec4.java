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
    public int x;
    /**
     * The Y coordinate of the vector.
     */
    public int y;
    /**
     * The Z coordinate of the vector.
     */
    public int z;
    /**
     * The W coordinate of the vector.
     */
    public int w;

    /**
     * Initializes a new {@link Vec4} instance.
     */
    public Vec4() {
    }

    /**
     * Initializes a new {@link Vec4} instance.
     *
     * @param x The X coordinate of the vector.
     * @param y The Y coordinate of the vector.
     * @param z The Z coordinate of the vector.
     * @param w The W coordinate of the vector.
     */
    private Vec4(int x, int y, int z, int w) {
        // Private, so only the ONE and ZERO constants are built with explicit components.
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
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

        return x == ((Vec4)o).x && y == ((Vec4)o).y && z == ((Vec4)o).z && w == ((Vec4)o).w;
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
        return x ^ y ^ z ^ w;
    }
}
