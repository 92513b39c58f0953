/*
 * An Actor that draws one tile of a Sprite2 sheet through a fixed-point affine transform and steps
 * through a tile range. setAnimation or playAnimation picks the range. Each onTick advances the
 * counter, picks the tile and calls onReset, which refreshes the pixel box left/top/right/bottom
 * that SpatialGrid.overlaps tests first. getHitShape then builds the tile's transformed polygon at
 * most once per Game.frameCount, into one reused Polygon per sprite.
 */
package app.game;

import mojo.Polygon;
import mojo.Sprite2;
import mojo.geom.Affine2Fixed;

public class AnimatedSprite extends Actor {
	private static final mojo.geom.Matrix4F tint2 = new mojo.geom.Matrix4F();
	protected mojo.Sprite2 tiles;
	protected int frameIndex;
	protected int tileIndex;
	protected int startTile;
	protected int endTile;
	protected int frameLength;
	protected boolean animated;
	protected mojo.Polygon bounds;
	private mojo.Polygon boundsCache;
	/**
	 * Holds the Game.frameCount of the last getHitShape computation; while it matches, the cached
	 * bounds is returned.
	 */
	private int boundsStamp;
	protected mojo.geom.Affine2Fixed transform = new mojo.geom.Affine2Fixed();
	protected int currentAnimation = -1;
	protected int tintColor = -1;
	protected int variant = 0;

	public static void resetTint() {
		tint2.m03 = 1.0f;
		tint2.m13 = 1.0f;
		tint2.m23 = 1.0f;
	}

	public final boolean hasFramesLeft() {
		return frameIndex < endTile;
	}

	public final void draw() {
		mojo.Renderer.setTransform(tint2);
		mojo.Renderer.setBlendMode(2);
		tiles.color = -1;


		tiles.currentFrame = tileIndex;
		tiles.draw(transform);
		mojo.Renderer.resetTransform();
		mojo.Renderer.setBlendMode(3);
	}

	@Override
	public void onEnter() {
		this.frameIndex = 0;
	}

	@Override
	public void rescale(int oldW, int oldH, int newW, int newH) {
		// Long math keeps translateX * newW from overflowing int. Example: translateX 100<<16,
		// oldW 800 and newW 1600 give 200<<16.
		transform.translateX = (int) ((long) transform.translateX * newW / oldW);
		transform.translateY = (int) ((long) transform.translateY * newH / oldH);
	}

	@Override
	public void copyTo(Actor target) {
		super.copyTo(target);
		AnimatedSprite dst = (AnimatedSprite) target;
		dst.transform.copyFrom(transform);
		dst.tintColor = tintColor;
		dst.variant = variant;
		// setTiles recomputes animated and gives the target its own bounds cache; animation state
		// is not copied.
		dst.setTiles(tiles);
	}

	public final void setTiles(mojo.Sprite2 tiles) {
		this.tiles = tiles;
		// animated only records whether the tiles carry polygons; onReset does nothing without
		// them.
		animated = this.tiles.hasPolys();
		if (animated && this.boundsCache == null) {
			this.boundsCache = new mojo.Polygon();
		}
	}

	@Override
	public void onTick() {
		frameIndex++;
		// Clamping at endTile holds the last tile of a finite range. Example: tiles 10..13 played
		// twice give endTile 7; ticks 0..7 show 10,11,12,13,10,11,12,13, and later ticks stay on
		// 13.
		int seq = Math.min(frameIndex, endTile);
		tileIndex = startTile + seq % frameLength;
		onReset();
	}

	public final void moveBy(int x, int y) {
		transform.setTranslation(x, y);
	}

	@Override
	public void citrus() {
	}

	protected final boolean isOnScreen(int x, int y) {
		int w = tiles.radius >> 16;
		int h = tiles.radius >> 16;
		// x and y are 16.16 fixed point; >> binds looser than +, so the frame centre is added
		// before shifting. The radius acts as a pixel margin around the screen.
		int cx = x + (tiles.minX + tiles.maxX) / 2 >> 16;
		int cy = y + (tiles.minY + tiles.maxY) / 2 >> 16;
		if (cx < -w)
			return false;
		if (cy < -h)
			return false;
		if (cx > PlayScreen.screenW + w)
			return false;
		if (cy > PlayScreen.screenH + h)
			return false;
		return true;
	}

	public final void setTintColor(int color) {
		tintColor = color;
	}

	public boolean isActive2() {
		return true;
	}

	@Override
	public void onDraw() {


		// Unlike draw, this path tints with tintColor and variant and leaves the renderer
		// transform alone.
		tiles.color = mojo.DrawHelper.premultiplyAlpha(tintColor, variant);
		tiles.currentFrame = tileIndex;
		tiles.draw(transform);
	}

	public final void setRotation(int theta) {
		transform.setRotation(theta);
	}

	public final void setAnimation(int index) {
		int first = tiles.getFrameTile(index);
		int sub = tiles.getFrameOffsetX(index);
		int len = tiles.getFrameOffsetY(index);

		// The frame table gives first tile, last tile and repeat count; a count of 0 or less loops
		// forever, with endTile at Integer.MAX_VALUE.
		int span = sub - first + 1;
		int limit = len > 0 ? len * span - 1 : Integer.MAX_VALUE;

		startTile = first;
		endTile = limit;
		frameLength = span;
		// Set to -1 so that the first onTick moves to 0 and shows startTile.
		frameIndex = -1;
		tileIndex = startTile;
		currentAnimation = index;
	}

	public final void playAnimation(int instruction) {
		// Asking again for the running animation keeps its progress instead of restarting it.
		if (currentAnimation == instruction)
			return;
		setAnimation(instruction);
	}

	@Override
	public final void onReset() {
		if (!animated)
			return;
		mojo.geom.Affine2Fixed t = transform;
		// Centre and half-size of the sheet's polygon extent in 16.16; shifting the sum by 15
		// equals halving it and shifting by 16.
		int cx = tiles.polyMinX + tiles.polyMaxX << 15;
		int cy = tiles.polyMinY + tiles.polyMaxY << 15;
		int hw = tiles.polyMaxX - tiles.polyMinX << 15;
		int hh = tiles.polyMaxY - tiles.polyMinY << 15;
		int tcx = mojo.FixedMath.multiply(t.scaleX, cx) + mojo.FixedMath.multiply(t.skewX, cy) + t.translateX;
		int tcy = mojo.FixedMath.multiply(t.skewY, cx) + mojo.FixedMath.multiply(t.scaleY, cy) + t.translateY;
		// Each half-extent adds the absolute contribution of both axes, so under rotation or skew
		// the box still encloses the transformed rectangle.
		int thw = Math.abs(mojo.FixedMath.multiply(t.scaleX, hw)) + Math.abs(mojo.FixedMath.multiply(t.skewX, hh));
		int thh = Math.abs(mojo.FixedMath.multiply(t.skewY, hw)) + Math.abs(mojo.FixedMath.multiply(t.scaleY, hh));
		left = tcx - thw >> 16;
		top = tcy - thh >> 16;
		right = tcx + thw >> 16;
		bottom = tcy + thh >> 16;
	}

	@Override
	public final mojo.Polygon getHitShape() {
		if (boundsStamp == Game.frameCount)
			return bounds;
		boundsStamp = Game.frameCount;
		if (flags == 0)
			bounds = null;
		if (!(tiles.isPolyVisible(tileIndex))) {
			bounds = null;
			return bounds;
		} else
			bounds = boundsCache;
		Sprite2 src = tiles;
		int tile = tileIndex;
		Affine2Fixed trf = transform;
		// Entry 5 of the tile's six-int triangleData record picks its polygon;
		// polyOffsets[idx]..polyOffsets[idx+1] is its range of x,y pairs in polyIndices.
		int idx = src.triangleData[tile * 6 + 5];
		int start = src.polyOffsets[idx];
		int end = src.polyOffsets[idx + 1];
		int len = end - start << 1;
		Polygon dst = boundsCache;
		dst.vertexCount = end - start;
		int limit = src.maxPolyVertices << 1;
		int[] ints = dst.vertices;
		// The array is sized for the sheet's largest polygon, so every tile can reuse it.
		if (ints == null || ints.length < limit) {
			ints = dst.vertices = new int[limit];
		}
		int j = start << 1;
		int i = 0;
		int tx, ty, x, y;
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		// i and j each step twice per pass, once in the body and once in the header, so each pass
		// consumes one x,y pair.
		for (; i < len; j++, i++) {
			x = src.polyIndices[j++] << 16;
			y = src.polyIndices[j] << 16;
			tx = mojo.FixedMath.multiply(trf.scaleX, x) + mojo.FixedMath.multiply(trf.skewX, y) + trf.translateX;
			ty = mojo.FixedMath.multiply(trf.skewY, x) + mojo.FixedMath.multiply(trf.scaleY, y) + trf.translateY;
			// Shifting 16.16 right by 12 keeps 4 fractional bits, so vertices and min/max are in
			// sixteenths of a pixel.
			x = tx >> 12;
			y = ty >> 12;
			ints[i++] = x;
			ints[i] = y;
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			maxX = Math.max(maxX, x);
			maxY = Math.max(maxY, y);
		}
		dst.minX = minX;
		dst.minY = minY;
		dst.maxX = maxX;
		dst.maxY = maxY;
		return bounds;
	}

	public final Sprite2 getTiles() {
		return tiles;
	}

	public final void resetRange() {
		// Freezes on the current tile: with endTile 0, every later tick gives seq 0 and tileIndex
		// = startTile, and hasFramesLeft is false once frameIndex reaches 0.
		this.endTile = 0;
		this.startTile = tileIndex;
	}
}
