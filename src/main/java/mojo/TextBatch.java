/*
 * Holds the result of BitmapFontText.layoutText for one font: the texture, a vertex page from a
 * shared PagePool with its offset, the index buffer and the counts. layout fills it, and drawSelf
 * issues one indexed draw, which is skipped when the batch is empty.
 */
package mojo;

import mojo.codec.PageCursor;
import mojo.codec.PagePool;

public final class TextBatch extends LayoutBuilder {
	private static PagePool sharedPool;
	Texture texture;
	int bufferOffset;
	int bufferCapacity;
	VertexBuffer buffer;
	VertexBuffer indexBuffer;
	int indexCount;
	int dataSize;
	private BitmapFontText layout;
	PageCursor cache;
	public TextBatch() {
		if (sharedPool == null) {
			sharedPool = new PagePool();
		}
		cache = sharedPool.cursor();
	}
	@Override
	public final LayoutBuilder layout(char[] buffer, int length, int flags) {
		layout.layoutText(this, buffer, 0, length, flags);
		return this;
	}
	@Override
	protected final void drawSelf() {
		if (indexCount == 0) {
			return;
		}
		Renderer.setColor(color);
		Renderer.setTexture(texture);
		Renderer.setIndexBuffer(indexBuffer);
		Renderer.bindBuffer(buffer, bufferOffset);
		Renderer.drawElements(indexCount);
	}
	@Override
	protected final void attach(Font font) {
		layout = (BitmapFontText) font;
		super.attach(font);
	}
	@Override
	public void citrus() {
	}
	@Override
	public final void release() {
		// Zero capacity makes the next layout allocate a new page.
		bufferCapacity = 0;
		cache.freeHandle();
	}
}
