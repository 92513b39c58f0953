/*
 * Base for drawable objects of known width and height: each draw method sets the renderer's
 * position or transform, then calls drawSelf. Anchor bits move the object so that the named point
 * lands on the given position. Bit 16 centres it horizontally, 2 aligns the right edge, 32 centres
 * it vertically and 8 aligns the bottom.
 */
package mojo;

import mojo.geom.Affine2F;
import mojo.geom.Affine2Fixed;
import mojo.geom.FixedMatrix4;

public abstract class Sprite3 extends Translatable {
	private static final Affine2Fixed scratchTransform = new Affine2Fixed();
	private static final Affine2F scratchAffine = new Affine2F();
	public int width;
	public int height;
	public int color = -1;
	protected abstract void drawSelf();
	public final void drawAt(float x, float y, int anchor) {
		if ((anchor & 16) != 0) {
			x -= width >> 1;
		} else if ((anchor & 2) != 0) {
			x -= width;
		}
		if ((anchor & 32) != 0) {
			y -= height >> 1;
		} else if ((anchor & 8) != 0) {
			y -= height;
		}
		Renderer.setOffset(x, y);
		drawSelf();
	}
	public void setColor(int argb) {
		color = argb;
	}
	public final void drawTransformed(int x, int y, int anchor, Affine2Fixed transform) {
		int w = 0;
		int h = 0;
		if ((anchor & 16) != 0) {
			w = -(width >> 1);
		} else if ((anchor & 2) != 0) {
			w = -width;
		}
		if ((anchor & 32) != 0) {
			h = -(height >> 1);
		} else if ((anchor & 8) != 0) {
			h = -height;
		}
		// Only a shared static copy is changed, so the caller's transform is left as it was.
		Affine2Fixed matrix = scratchTransform;
		matrix.copyFrom(transform);
		// Offsets become 16.16 fixed point: a width of 20, centred, gives -10, or -655360. The
		// matrix scales and skews that offset and adds it to its translation; x and y are added
		// afterwards, untransformed.
		w <<= 16;
		h <<= 16;
		int tx = FixedMath.multiply(matrix.scaleX, w) + FixedMath.multiply(matrix.skewX, h) + matrix.translateX;
		int ty = FixedMath.multiply(matrix.skewY, w) + FixedMath.multiply(matrix.scaleY, h) + matrix.translateY;
		matrix.translateX = tx;
		matrix.translateY = ty;
		matrix.translateX += x << 16;
		matrix.translateY += y << 16;
		Renderer.setCompactTransform(matrix);
		drawSelf();
	}
	public final void drawWithMatrix(FixedMatrix4 matrix) {
		Renderer.setFixedMatrix(matrix);
		drawSelf();
	}
	public final void drawWithAffine(Affine2F transform) {
		Renderer.setAffineTransform(transform);
		drawSelf();
	}
	public final void drawWithTransform(Affine2Fixed transform) {
		Renderer.setCompactTransform(transform);
		drawSelf();
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	@Override
	public void citrus() {
	}
}
