package mojo.geom;

import mojo.BaseObject;
import mojo.FixedMath;

/**
 * Represents an 3x2 affine transform.
 */
public final class Affine2Fixed extends BaseObject {
    /**
     * A shared identity transform instance.
     */
    public static final Affine2Fixed IDENTITY = new Affine2Fixed();

    /**
     * The scaling factor along the X axis.
     */
    public int scaleX = 0x10000;
    /**
     * The skewing factor along the X axis.
     */
    public int skewX;
    /**
     * The translation along the X axis.
     */
    public int translateX;
    /**
     * The skewing factor along the Y axis.
     */
    public int skewY;
    /**
     * The scaling factor along the Y axis.
     */
    public int scaleY = 0x10000;
    /**
     * The translation along the Y axis.
     */
    public int translateY;

    /**
     * Sets a scaling factor for the {@link Affine2Fixed}.
     *
     * @param scale The scaling factor, along both axes.
     */
    public final void setUniformScale(int scale) {
        // Replaces the linear part: skew is cleared, translation is kept.
        scaleX = scale;
        skewX = 0;
        skewY = 0;
        // Copies from scaleX so both axes end up holding the same value.
        scaleY = scaleX;
    }

    /**
     * Sets a scaling factor for the {@link Affine2Fixed}.
     *
     * @param x The scaling factor along the X axis.
     * @param y The scaling factor along the Y axis.
     */
    public final void setScale(int x, int y) {
        // Translation is left as it is.
        scaleX = x;
        skewX = 0;
        skewY = 0;
        scaleY = y;
    }

    /**
     * Sets the value of another instance of a {@link Affine2Fixed}.
     *
     * @param t An instance of {@link Affine2Fixed} to copy from.
     */
    public final void copyFrom(Affine2Fixed t) {
        // Each field reads only its own counterpart, so copying from this same instance leaves it
        // unchanged.
        scaleX = t.scaleX;
        skewX = t.skewX;
        translateX = t.translateX;
        skewY = t.skewY;
        scaleY = t.scaleY;
        translateY = t.translateY;
    }

    /**
     * Sets a rotation for the {@link Affine2Fixed}.
     *
     * @param radians The number of radians for the rotation.
     */
    public final void setRotation(final int radians) {
        var cos = FixedMath.cos(radians);
        var sin = FixedMath.sin(radians);

        // Overwrites the 2x2 part, so any earlier scale or skew is lost. Translation is kept.
        scaleX = cos;
        // The two skew terms always have opposite signs.
        skewX = -sin;
        skewY = sin;
        scaleY = cos;
    }

    /**
     * Sets a translation for the {@link Affine2Fixed}.
     *
     * @param x The translation along the X axis.
     * @param y The translation along the Y axis.
     */
    public final void setTranslation(int x, int y) {
        translateX = x;
        translateY = y;
    }

    @Override
    public void citrus() {}

    /**
     * Compares two {@link Affine2Fixed} structures.
     *
     * @param o The object to compare against.
     * @return <c>true</c> if object value is equal to this object instance; otherwise, <c>false</c>.
     */
    @Override
    public final boolean equals(Object o) {
        // Compares the raw fixed-point integers exactly, field by field.
        return o instanceof Affine2Fixed &&
            // @formatter:off
            o != null && ((Affine2Fixed)o).scaleX == scaleX && ((Affine2Fixed)o).skewX == skewX
            && ((Affine2Fixed)o).translateX == translateX && ((Affine2Fixed)o).skewY == skewY
            && ((Affine2Fixed)o).scaleY == scaleY && ((Affine2Fixed)o).translateY == translateY;
        // @formatter:on
    }
}
