package mojo.geom;

/**
 * Represents a 4x4 matrix.
 */
@SuppressWarnings("ConstantConditions")
public final class Matrix4F {
    /**
     * A shared identity matrix instance.
     */
    public static final Matrix4F IDENTITY = new Matrix4F();

    /**
     * The value in row one, column one.
     */
    public float m00 = 1;
    /**
     * The value in row one, column two.
     */
    public float m01;
    /**
     * The value in row one, column three.
     */
    public float m02;
    /**
     * The value in row one, column four.
     */
    public float m03;
    /**
     * The value in row two, column one.
     */
    public float m10;
    /**
     * The value in row two, column two.
     */
    public float m11 = 1;
    /**
     * The value in row two, column three.
     */
    public float m12;
    /**
     * The value in row two, column four.
     */
    public float m13;
    /**
     * The value in row three, column one.
     */
    public float m20;
    /**
     * The value in row three, column two.
     */
    public float m21;
    /**
     * The value in row three, column three.
     */
    public float m22 = 1;
    /**
     * The value in row three, column four.
     */
    public float m23;
    /**
     * The value in row four, column one.
     */
    public float m30;
    /**
     * The value in row four, column two.
     */
    public float m31;
    /**
     * The value in row four, column three.
     */
    public float m32;
    /**
     * The value in row four, column four.
     */
    public float m33 = 1;

    /**
     * Copies the contents of the {@link Matrix4F} to the specified target.
     *
     * @param t The array into which the contents of this matrix will be copied.
     */
    public final void copyTo(float[] t) {
        // @formatter:off
        t[0]  = this.m00;
        // Row-major layout: slots 0-3 hold the first row, 4-7 the second, and so on. t needs at
        // least 16 slots, and m03, m13 and m23 land at 3, 7 and 11.
        t[1]  = this.m01;
        t[2]  = this.m02;
        t[3]  = this.m03;
        t[4]  = this.m10;
        t[5]  = this.m11;
        t[6]  = this.m12;
        t[7]  = this.m13;
        t[8]  = this.m20;
        t[9]  = this.m21;
        t[10] = this.m22;
        t[11] = this.m23;
        t[12] = this.m30;
        t[13] = this.m31;
        t[14] = this.m32;
        t[15] = this.m33;
        // @formatter:on
    }

    public void citrus() {}

    /**
     * Compares two {@link Matrix4F} structures.
     *
     * @param o The object to compare against.
     * @return <c>true</c> if object value is equal to this object instance; otherwise, <c>false</c>.
     */
    @Override
    public final boolean equals(Object o) {
        // Compares all sixteen entries exactly, with no tolerance, so matrices that differ only by
        // rounding compare unequal.
        return o instanceof Matrix4F &&
            // @formatter:off
            ((Matrix4F)o).m00 == this.m00 && ((Matrix4F)o).m01 == this.m01 &&
            ((Matrix4F)o).m02 == this.m02 && ((Matrix4F)o).m03 == this.m03 &&
            ((Matrix4F)o).m10 == this.m10 && ((Matrix4F)o).m11 == this.m11 &&
            ((Matrix4F)o).m12 == this.m12 && ((Matrix4F)o).m13 == this.m13 &&
            ((Matrix4F)o).m20 == this.m20 && ((Matrix4F)o).m21 == this.m21 &&
            ((Matrix4F)o).m22 == this.m22 && ((Matrix4F)o).m23 == this.m23 &&
            ((Matrix4F)o).m30 == this.m30 && ((Matrix4F)o).m31 == this.m31 &&
            ((Matrix4F)o).m32 == this.m32 && ((Matrix4F)o).m33 == this.m33;
            // @formatter:on
    }

    /**
     * Returns the hash code for the {@link Matrix4F}.
     *
     * @return The 32-bit signed integer hash code for the current {@link Matrix4F}.
     */
    @Override
    public final int hashCode() {
        // @formatter:off
        return (int)(Float.floatToIntBits(this.m00) ^ ((long)Float.floatToIntBits(this.m00) >> 32)) ^
               (int)(Float.floatToIntBits(this.m01) ^ ((long)Float.floatToIntBits(this.m01) >> 32)) ^
               (int)(Float.floatToIntBits(this.m02) ^ ((long)Float.floatToIntBits(this.m02) >> 32)) ^
               (int)(Float.floatToIntBits(this.m03) ^ ((long)Float.floatToIntBits(this.m03) >> 32)) ^
               (int)(Float.floatToIntBits(this.m10) ^ ((long)Float.floatToIntBits(this.m10) >> 32)) ^
               (int)(Float.floatToIntBits(this.m11) ^ ((long)Float.floatToIntBits(this.m11) >> 32)) ^
               (int)(Float.floatToIntBits(this.m12) ^ ((long)Float.floatToIntBits(this.m12) >> 32)) ^
               (int)(Float.floatToIntBits(this.m13) ^ ((long)Float.floatToIntBits(this.m13) >> 32)) ^
               (int)(Float.floatToIntBits(this.m20) ^ ((long)Float.floatToIntBits(this.m20) >> 32)) ^
               (int)(Float.floatToIntBits(this.m21) ^ ((long)Float.floatToIntBits(this.m21) >> 32)) ^
               (int)(Float.floatToIntBits(this.m22) ^ ((long)Float.floatToIntBits(this.m22) >> 32)) ^
               (int)(Float.floatToIntBits(this.m23) ^ ((long)Float.floatToIntBits(this.m23) >> 32)) ^
               (int)(Float.floatToIntBits(this.m30) ^ ((long)Float.floatToIntBits(this.m30) >> 32)) ^
               (int)(Float.floatToIntBits(this.m31) ^ ((long)Float.floatToIntBits(this.m31) >> 32)) ^
               (int)(Float.floatToIntBits(this.m32) ^ ((long)Float.floatToIntBits(this.m32) >> 32)) ^
               (int)(Float.floatToIntBits(this.m33) ^ ((long)Float.floatToIntBits(this.m33) >> 32));
            // @formatter:on
    }

    /**
     * Returns a {@link String} that represents the {@link Matrix4F}.
     *
     * @return A {@link String} that represents the {@link Matrix4F}.
     */
    @Override
    public final String toString() {
        // @formatter:off
        return "[\n" +
                "[" + this.m00 + "\t" + this.m01 + "\t" + this.m02 + "\t" + this.m03 + "]\n" +
                "[" + this.m10 + "\t" + this.m11 + "\t" + this.m12 + "\t" + this.m13 + "]\n" +
                "[" + this.m20 + "\t" + this.m21 + "\t" + this.m22 + "\t" + this.m23 + "]\n" +
                "[" + this.m30 + "\t" + this.m31 + "\t" + this.m32 + "\t" + this.m33 + "]\n" +
            "]\n";
        // @formatter:on
    }
}
