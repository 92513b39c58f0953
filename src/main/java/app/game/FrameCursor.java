/*
 * Picks a tile range from a Sprite2 frame table by the same first, last and repeat-count rule as
 * AnimatedSprite.setAnimation; setFrame rewinds to the range start.
 */
package app.game;

public final class FrameCursor {
	int currentFrame;
	int frameCursor;
	int firstFrame;
	int frameLimit;
	int frameSpan;
	private int frameIndex = -1;
	mojo.Sprite2 atlas;

	public FrameCursor(mojo.Sprite2 atlas) {
		this.atlas = atlas;
	}

	public final void setFrame(int index) {
		int first = atlas.getFrameTile(index);
		int sub = atlas.getFrameOffsetX(index);
		int len = atlas.getFrameOffsetY(index);

		int span = sub - first + 1;
		int limit = len > 0 ? len * span - 1 : Integer.MAX_VALUE;

		firstFrame = first;
		frameLimit = limit;
		frameSpan = span;
		currentFrame = -1;
		frameCursor = firstFrame;
		frameIndex = index;
	}

	public void citrus() {
	}
}
