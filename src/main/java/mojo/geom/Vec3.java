package mojo.geom;

import mojo.BaseObject;

/**
 * Defines a three-dimensional fixed-point vector.
 */
public final class Vec3 extends BaseObject {
    /**
     * A unit vector pointing down the X axis.
     */
    public static final Vec3 UNIT_X = new Vec3(0x10000, 0, 0);
    /**
     * A unit vector pointing down the Y axis.
     */
    public static final Vec3 UNIT_Y = new Vec3(0, 0x10000, 0);
    /**
     * A unit vector pointing down the Z axis.
     */
    public static final Vec3 UNIT_Z = new Vec3(0, 0, 0x10000);
    /**
     * A unit vector pointing down the negative X axis.
     */
    public static final Vec3 NEG_UNIT_X = new Vec3(-0x10000, 0, 0);
    /**
     * A unit vector pointing down the negative Y axis.
     */
    public static final Vec3 NEG_UNIT_Y = new Vec3(0, -0x10000, 0);
    /**
     * A unit vector pointing down the negative Z axis.
     */
    public static final Vec3 NEG_UNIT_Z = new Vec3(0, 0, -0x10000);
    /**
     * A default zero vector.
     */
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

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
     * Initializes a new {@link Vec3} instance.
     */
    public Vec3() {
    }

    /**
     * Initializes a new {@link Vec3} instance.
     *
     * @param x The X coordinate of the vector.
     * @param y The Y coordinate of the vector.
     * @param z The Z coordinate of the vector.
     */
    private Vec3(int x, int y, int z) {
        // Private, so explicit components are used only by the constants above. Callers create a
        // zero vector and assign the fields.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void citrus() {}

    /**
     * Compares two {@link Vec3} values.
     *
     * @param o The object to compare against.
     * @return <c>true</c> if object value is equal to this object instance; otherwise, <c>false</c>.
     */
    @Override
    public final boolean equals(Object o) {
        // Rejects null and every other type, Vec4 included.
        if (!(o instanceof Vec3))
            return false;

        return x == ((Vec3)o).x && y == ((Vec3)o).y && z == ((Vec3)o).z;
    }

    /**
     * Returns the hash code for the {@link Vec3}.
     *
     * @return The 32-bit signed integer hash code for the current {@link Vec3}.
     */
    @Override
    public final int hashCode() {
        // XOR ignores component order: (1,2,3) and (3,2,1) both hash to 0. Fields are public, so
        // changing a vector stored in a hash set changes its hash.
        return x ^ y ^ z;
    }
}
