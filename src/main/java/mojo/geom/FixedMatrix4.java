package mojo.geom;

import mojo.BaseObject;
import mojo.FixedMath;

/**
 * Represents a 4x4 fixed-point matrix.
 */
@SuppressWarnings("ConstantConditions")
public final class FixedMatrix4 extends BaseObject {
    private static final Vec3 tmpA = new Vec3();
    private static final Vec3 tmpB = new Vec3();
    private static final Vec3 tmpC = new Vec3();

    /**
     * A shared identity matrix instance.
     */
    public static FixedMatrix4 IDENTITY = new FixedMatrix4();

    /**
     * The value in row one, column one.
     */
    public int m00 = 0x10000;
    /**
     * The value in row one, column two.
     */
    public int m01;
    /**
     * The value in row one, column three.
     */
    public int m02;
    /**
     * The value in row one, column four.
     */
    public int m03;
    /**
     * The value in row two, column one.
     */
    public int m10;
    /**
     * The value in row two, column two.
     */
    public int m11 = 0x10000;
    /**
     * The value in row two, column three.
     */
    public int m12;
    /**
     * The value in row two, column four.
     */
    public int m13;
    /**
     * The value in row three, column one.
     */
    public int m20;
    /**
     * The value in row three, column two.
     */
    public int m21;
    /**
     * The value in row three, column three.
     */
    public int m22 = 0x10000;
    /**
     * The value in row three, column four.
     */
    public int m23;
    /**
     * The value in row four, column one.
     */
    public int m30;
    /**
     * The value in row four, column two.
     */
    public int m31;
    /**
     * The value in row four, column three.
     */
    public int m32;
    /**
     * The value in row four, column four.
     */
    public int m33 = 0x10000;

    /**
     * Resets this matrix to its identity state.
     */
    public final void reset() {
        // 0x10000 is one in this fixed-point format, so this writes the identity.
        m00 = 0x10000;
        m01 = 0;
        m02 = 0;
        m03 = 0;

        m10 = 0;
        m11 = 0x10000;
        m12 = 0;
        m13 = 0;

        m20 = 0;
        m21 = 0;
        m22 = 0x10000;
        m23 = 0;

        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = 0x10000;
    }

    /**
     * Sets the rotation matrix about the Y axis.
     *
     * @param radians The rotation angle, in radians.
     */
    public final void setRotation(final int radians) {
        // Only the upper 3x3 block is written. The translation column and the bottom row keep
        // their values.
        var cos = FixedMath.cos(radians);
        var sin = FixedMath.sin(radians);
        // @formatter:off
        this.m00 =  cos;
        this.m01 =  0;
        this.m02 =  sin;

        this.m10 =  0;
        this.m11 =  0x10000;
        this.m12 =  0;

        // The negative sine sits below the diagonal for a rotation about Y.
        this.m20 =  -sin;
        this.m21 =  0;
        this.m22 =  cos;
        // @formatter:on
    }

    /**
     * Sets the translation components of this matrix.
     *
     * @param x The X component of the translation.
     * @param y The Y component of the translation.
     */
    public final void setTranslation(int x, int y) {
        // Replaces the translation column without touching rotation or scale. Z is always reset to
        // zero.
        this.m03 = x;
        this.m13 = y;
        this.m23 = 0;
    }

    /**
     * Applies a translation of the specified parameters, transformed by the current matrix.
     *
     * @param x The X component of the translation.
     * @param y The Y component of the translation.
     * @param z The Z component of the translation.
     */
    public final void translate(int x, int y, int z) {
        // The offset is taken in local space: it passes through the upper 3x3 before being added.
        // With m00 = 0x20000, translate(0x10000, 0, 0) moves m03 by 0x20000.
        var tx = FixedMath.multiply(m00, x) + FixedMath.multiply(m01, y)
            + FixedMath.multiply(m02, z) + m03;
        var ty = FixedMath.multiply(m10, x) + FixedMath.multiply(m11, y)
            + FixedMath.multiply(m12, z) + m13;
        var tz = FixedMath.multiply(m20, x) + FixedMath.multiply(m21, y)
            + FixedMath.multiply(m22, z) + m23;
        this.m03 = tx;
        this.m13 = ty;
        this.m23 = tz;
    }

    /**
     * Sets the camera matrix for the specified parameters.
     *
     * @param width  The width of the viewport.
     * @param height The height of the viewport.
     * @param near   The distance to the near clipping plane.
     * @param far    The distance to the far clipping plane.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public final void setCamera(int width, int height, int near, int far) {
        // far must differ from near, or the divides below are by zero.
        var depth = far - near;
        // @formatter:off
        this.m00 = FixedMath.divide(near, width);
        this.m01 = 0;
        this.m02 = 0;
        this.m03 = 0;

        this.m10 = 0;
        this.m11 = FixedMath.divide(near, height);
        this.m12 = 0;
        this.m13 = 0;

        this.m20 =  0;
        this.m21 =  0;
        // With near = 0x10000 and far = 0x30000, depth is 2 and m22 is -0x20000.
        this.m22 = -FixedMath.divide(far + near, depth);
        // Dividing far by depth before multiplying by near keeps the intermediate at the size of
        // far/depth rather than near*far. For near 1 and far 3 this gives -3 (-0x30000).
        this.m23 =  FixedMath.multiply(near, FixedMath.divide(far, depth)) * -2;

        this.m30 =  0;
        this.m31 =  0;
        // -1 here makes the output w equal to minus the input z.
        this.m32 = -0x10000;
        this.m33 =  0;
        // @formatter:on
    }

    /**
     * Multiplies two matrices together.
     *
     * @param left  The left operand of the multiplication.
     * @param right The right operand of the multiplication.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public final void multiply(FixedMatrix4 left, FixedMatrix4 right) {
        // Each entry is row i of left times column j of right, so right is applied first to a
        // column vector. Every product is rounded on its own.
        var m00 = FixedMath.multiply(left.m00, right.m00) + FixedMath.multiply(left.m01, right.m10)
            + FixedMath.multiply(left.m02, right.m20) + FixedMath.multiply(left.m03, right.m30);
        var m01 = FixedMath.multiply(left.m00, right.m01) + FixedMath.multiply(left.m01, right.m11)
            + FixedMath.multiply(left.m02, right.m21) + FixedMath.multiply(left.m03, right.m31);
        var m02 = FixedMath.multiply(left.m00, right.m02) + FixedMath.multiply(left.m01, right.m12)
            + FixedMath.multiply(left.m02, right.m22) + FixedMath.multiply(left.m03, right.m32);
        var m03 = FixedMath.multiply(left.m00, right.m03) + FixedMath.multiply(left.m01, right.m13)
            + FixedMath.multiply(left.m02, right.m23) + FixedMath.multiply(left.m03, right.m33);

        var m10 = FixedMath.multiply(left.m10, right.m00) + FixedMath.multiply(left.m11, right.m10)
            + FixedMath.multiply(left.m12, right.m20) + FixedMath.multiply(left.m13, right.m30);
        var m11 = FixedMath.multiply(left.m10, right.m01) + FixedMath.multiply(left.m11, right.m11)
            + FixedMath.multiply(left.m12, right.m21) + FixedMath.multiply(left.m13, right.m31);
        var m12 = FixedMath.multiply(left.m10, right.m02) + FixedMath.multiply(left.m11, right.m12)
            + FixedMath.multiply(left.m12, right.m22) + FixedMath.multiply(left.m13, right.m32);
        var m13 = FixedMath.multiply(left.m10, right.m03) + FixedMath.multiply(left.m11, right.m13)
            + FixedMath.multiply(left.m12, right.m23) + FixedMath.multiply(left.m13, right.m33);

        var m20 = FixedMath.multiply(left.m20, right.m00) + FixedMath.multiply(left.m21, right.m10)
            + FixedMath.multiply(left.m22, right.m20) + FixedMath.multiply(left.m23, right.m30);
        var m21 = FixedMath.multiply(left.m20, right.m01) + FixedMath.multiply(left.m21, right.m11)
            + FixedMath.multiply(left.m22, right.m21) + FixedMath.multiply(left.m23, right.m31);
        var m22 = FixedMath.multiply(left.m20, right.m02) + FixedMath.multiply(left.m21, right.m12)
            + FixedMath.multiply(left.m22, right.m22) + FixedMath.multiply(left.m23, right.m32);
        var m23 = FixedMath.multiply(left.m20, right.m03) + FixedMath.multiply(left.m21, right.m13)
            + FixedMath.multiply(left.m22, right.m23) + FixedMath.multiply(left.m23, right.m33);

        var m30 = FixedMath.multiply(left.m30, right.m00) + FixedMath.multiply(left.m31, right.m10)
            + FixedMath.multiply(left.m32, right.m20) + FixedMath.multiply(left.m33, right.m30);
        var m31 = FixedMath.multiply(left.m30, right.m01) + FixedMath.multiply(left.m31, right.m11)
            + FixedMath.multiply(left.m32, right.m21) + FixedMath.multiply(left.m33, right.m31);
        var m32 = FixedMath.multiply(left.m30, right.m02) + FixedMath.multiply(left.m31, right.m12)
            + FixedMath.multiply(left.m32, right.m22) + FixedMath.multiply(left.m33, right.m32);
        var m33 = FixedMath.multiply(left.m30, right.m03) + FixedMath.multiply(left.m31, right.m13)
            + FixedMath.multiply(left.m32, right.m23) + FixedMath.multiply(left.m33, right.m33);

        // Fields are written only after all sixteen results are computed, so this matrix may also
        // be passed as left or right.
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m03 = m03;

        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;

        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;

        this.m30 = m30;
        this.m31 = m31;
        this.m32 = m32;
        this.m33 = m33;
    }

    /**
     * Flips the Y axis by negating the second row of the matrix.
     */
    public final void flipY() {
        // @formatter:off
        m00 = FixedMath.multiply(m00, 0x10000);
        // Multiplying by 0x10000 (one) leaves the first and third rows as they are, apart from
        // rounding. The bottom row is not touched.
        m01 = FixedMath.multiply(m01, 0x10000);
        m02 = FixedMath.multiply(m02, 0x10000);
        m03 = FixedMath.multiply(m03, 0x10000);

        // Negating the second row flips the sign of every transformed y: a result of 5 becomes -5.
        m10 = FixedMath.multiply(m10, -0x10000);
        m11 = FixedMath.multiply(m11, -0x10000);
        m12 = FixedMath.multiply(m12, -0x10000);
        m13 = FixedMath.multiply(m13, -0x10000);

        m20 = FixedMath.multiply(m20, 0x10000);
        m21 = FixedMath.multiply(m21, 0x10000);
        m22 = FixedMath.multiply(m22, 0x10000);
        m23 = FixedMath.multiply(m23, 0x10000);
        // @formatter:on
    }

    /**
     * Scales the columns of the upper 3x3 part of the matrix by the specified factors.
     *
     * @param x The X component of the scale.
     * @param y The Y component of the scale.
     * @param z The Z component of the scale.
     */
    public final void scale(int x, int y, int z) {
        // Scales columns, which applies the scale before the existing transform. Translation and
        // the bottom row stay as they are. scale(0x20000, 0x10000, 0x10000) on the identity
        // doubles only m00.
        m00 = FixedMath.multiply(m00, x);
        m01 = FixedMath.multiply(m01, y);
        m02 = FixedMath.multiply(m02, z);

        m10 = FixedMath.multiply(m10, x);
        m11 = FixedMath.multiply(m11, y);
        m12 = FixedMath.multiply(m12, z);

        m20 = FixedMath.multiply(m20, x);
        m21 = FixedMath.multiply(m21, y);
        m22 = FixedMath.multiply(m22, z);
    }

    @Override
    public void citrus() {}

    /**
     * Compares two {@link FixedMatrix4} structures.
     *
     * @param o The object to compare against.
     * @return <c>true</c> if object value is equal to this object instance; otherwise, <c>false</c>.
     */
    @Override
    public final boolean equals(Object o) {
        // @formatter:off
        return o instanceof FixedMatrix4 && ((FixedMatrix4)o).m00 == this.m00 && ((FixedMatrix4)o).m01 == this.m01 &&
            ((FixedMatrix4)o).m02 == this.m02 && ((FixedMatrix4)o).m03 == this.m03 &&
            ((FixedMatrix4)o).m10 == this.m10 && ((FixedMatrix4)o).m11 == this.m11 &&
            ((FixedMatrix4)o).m12 == this.m12 && ((FixedMatrix4)o).m13 == this.m13 &&
            ((FixedMatrix4)o).m20 == this.m20 && ((FixedMatrix4)o).m21 == this.m21 &&
            ((FixedMatrix4)o).m22 == this.m22 && ((FixedMatrix4)o).m23 == this.m23 &&
            ((FixedMatrix4)o).m30 == this.m30 && ((FixedMatrix4)o).m31 == this.m31 &&
            ((FixedMatrix4)o).m32 == this.m32 && ((FixedMatrix4)o).m33 == this.m33;
        // @formatter:on
    }

    /**
     * Returns the hash code for the {@link FixedMatrix4}.
     *
     * @return The 32-bit signed integer hash code for the current {@link FixedMatrix4}.
     */
    @Override
    public final int hashCode() {
        // @formatter:off
        return (int)(m00 ^ ((long)m00 >> 32)) ^ (int)(m01 ^ ((long)m01 >> 32)) ^
            (int)(m02 ^ ((long)m02 >> 32)) ^ (int)(m03 ^ ((long)m03 >> 32)) ^
            (int)(m10 ^ ((long)m10 >> 32)) ^ (int)(m11 ^ ((long)m11 >> 32)) ^
            (int)(m12 ^ ((long)m12 >> 32)) ^ (int)(m13 ^ ((long)m13 >> 32)) ^
            (int)(m20 ^ ((long)m20 >> 32)) ^ (int)(m21 ^ ((long)m21 >> 32)) ^
            (int)(m22 ^ ((long)m22 >> 32)) ^ (int)(m23 ^ ((long)m23 >> 32)) ^
            (int)(m30 ^ ((long)m30 >> 32)) ^ (int)(m31 ^ ((long)m31 >> 32)) ^
            (int)(m32 ^ ((long)m32 >> 32)) ^ (int)(m33 ^ ((long)m33 >> 32));
        // @formatter:on
    }
}
