package mojo.geom;

import mojo.BaseObject;

/**
 * Represents an 3x2 affine transform.
 */
@SuppressWarnings("ConstantConditions")
public final class Affine2F extends BaseObject {
    /**
     * A shared identity transform instance.
     */
    public static final Affine2F IDENTITY = new Affine2F();

    /**
     * The scaling factor along the X axis.
     */
    public float scaleX = 1;
    /**
     * The skewing factor along the X axis.
     */
    public float skewX;
    /**
     * The translation along the X axis.
     */
    public float translateX;
    /**
     * The skewing factor along the Y axis.
     */
    public float skewY;
    /**
     * The scaling factor along the Y axis.
     */
    public float scaleY = 1;
    /**
     * The translation along the Y axis.
     */
    public float translateY;

    /**
     * Sets a scale for the {@link Affine2F}.
     *
     * @param x The scaling factor along the X axis.
     * @param y The scaling factor along the Y axis.
     */
    public final void setScale(float x, float y) {
        // Replaces the linear part rather than composing with it: skew is cleared, translation is
        // kept.
        scaleX = x;
        skewX = 0;
        skewY = 0;
        scaleY = y;
    }

    /**
     * Sets a translation for the {@link Affine2F}.
     *
     * @param x The translation along the X axis.
     * @param y The translation along the Y axis.
     */
    public final void setTranslation(float x, float y) {
        // Scale and skew are left as they are.
        translateX = x;
        translateY = y;
    }

    @Override
    public void citrus() {}

    /**
     * Compares two {@link Affine2F} structures.
     *
     * @param o The object to compare against.
     * @return <c>true</c> if object value is equal to this object instance; otherwise, <c>false</c>.
     */
    @Override
    public final boolean equals(Object o) {
        // Exact float comparison of all six fields. translateX takes part here even though it
        // cancels out of the hash.
        return o instanceof Affine2F &&
            // @formatter:off
            o != null && ((Affine2F)o).scaleX == scaleX && ((Affine2F)o).skewX == skewX
            && ((Affine2F)o).translateX == translateX && ((Affine2F)o).skewY == skewY
            && ((Affine2F)o).scaleY == scaleY && ((Affine2F)o).translateY == translateY;
        // @formatter:on
    }

    /**
     * Returns the hash code for the {@link Affine2F}.
     *
     * @return The 32-bit signed integer hash code for the current {@link Affine2F}.
     */
    @Override
    public final int hashCode() {
        // @formatter:off
        return (int)(Float.floatToIntBits(scaleX) ^ ((long)Float.floatToIntBits(scaleX) >> 32)) ^
            (int)(Float.floatToIntBits(skewX) ^ ((long)Float.floatToIntBits(skewX) >> 32)) ^
            // translateX is mixed in twice, so it cancels out of the hash.
            (int)(Float.floatToIntBits(translateX) ^ ((long)Float.floatToIntBits(translateX) >> 32)) ^
            (int)(Float.floatToIntBits(translateX) ^ ((long)Float.floatToIntBits(translateX) >> 32)) ^
            (int)(Float.floatToIntBits(skewY) ^ ((long)Float.floatToIntBits(skewY) >> 32)) ^
            (int)(Float.floatToIntBits(scaleY) ^ ((long)Float.floatToIntBits(scaleY) >> 32)) ^
            (int)(Float.floatToIntBits(translateY) ^ ((long)Float.floatToIntBits(translateY) >> 32));
            // @formatter:on
    }
}
