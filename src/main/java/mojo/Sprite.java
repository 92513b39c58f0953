package mojo;

import android.opengl.GLES20;

/**
* Represents a subregion of a {@link Texture}.<br>
* A <b>sprite</b> is defined by a texture and a source rectangle in pixels.
* <br>
* All sprites share one internal vertex buffer, each of them using a slot
* of four vertices in it.
*/
public final class Sprite extends Sprite3 {
	private static int usedSlots, slotCapacity;
	private static VertexBuffer vertexBuffer;
	private static GeometryData vertexData;
	private static Model imageBank;
	protected int x, y;
	protected Texture texture;
	
	/** First vertex of this sprite in the shared vertex buffer. -1 if the slot needs to be allocated. */
	private int slot = -1;
	
	protected Sprite() {}
	
	private static int allocSlot (Sprite sp) {
		int slot = usedSlots;
		if (slot == slotCapacity) {
			// Capacity starts at 256 slots and then doubles, for example 256 to 512 when slot 256
			// is requested. Each slot holds four vertices.
			int newCapacity = Math.max(256, slot * 2);
			if (vertexData == null) (vertexData = new GeometryData()).allocate(newCapacity * 4, 578);
			else {
				vertexData.resize(newCapacity * 4);
				// The old buffer is invalidated and replaced, so every Sprite draws from the new
				// one after this.
				vertexBuffer.invalidate();
			}
			vertexBuffer = Renderer.createVertexBuffer(newCapacity * 4, 578);
			// A new buffer starts without data, so all used slots (slot * 4 vertices) are uploaded
			// again. The new slot is written afterwards by writeSlot.
			if (slot > 0) vertexBuffer.uploadData(vertexData, 0, 0, slot * 4);
			slotCapacity = newCapacity;
		}
		usedSlots = slot + 1;
		writeSlot(slot, sp);
		// Returns the first vertex index, not the slot number, which is why reset divides by 4.
		return slot * 4;
	}
	
	/**
	 * Requires sp.texture to be set, because its width and height are read here.
	 */
	private static void writeSlot(int slot, Sprite sp) {
		final Texture tex = sp.texture;
		final int texWidth = tex.width , texHeight = tex.height;
		final int w = sp.width , h = sp.height;
		final int x1 = sp.x , x2 = sp.x + sp.width;
		final int y1 = sp.y , y2 = sp.y + sp.height;
		// UVs are pixels divided by texture size. For example, x = 64 on a 256-wide texture gives
		// u1 = 0.25.
		final float u1 = x1 / (float)texWidth , v1 = y1 / (float)texHeight;
		final float u2 = x2 / (float)texWidth , v2 = y2 / (float)texHeight;
		final int o = slot * 4;
		// Vertex positions always span 0..w and 0..h. The source offset only shows up in the UVs.
		vertexData.quad(o, 0.0f, 0.0f, w, h, u1, v1, u2, v2, -1);
		vertexBuffer.uploadData(vertexData, o, o, 4);
	}
	
	/**
	* Returns a cached image by its ID.
	* @param id the sprite ID to retrieve
	*/
	public static Sprite getImage (int id) {
		return imageBank.getCachedMesh(id);
	}
	
	/**
	* Loads the {@code image} bank and caches all of its images.
	*/
	public static void loadBank() {
		imageBank = Model.findByName("image");
		imageBank.loadAll();
		Model b = imageBank;
		// Touching every sub-index fills the mesh cache up front.
		for (int i = 0 , s = b.subIndices.length; i < s; i++) b.getCachedMesh(i);
	}
	
	/**
	* Creates a crop of a group of pixels in this sprite.<br>
	* The source rectangle is relative to this sprite.
	* @param x source X-coordinate in pixels
	* @param y source Y-coordinate in pixels
	* @param w width in pixels
	* @param h height in pixels
	*/
	public final Sprite crop (int x, int y, int w, int h) {
		Sprite sp = new Sprite();
		sp.x = x + this.x;
		sp.y = y + this.y;
		sp.width = w;
		sp.height = h;
		sp.texture = texture;
		// The crop offsets add to this sprite's own offset. Every crop takes a new slot, and
		// usedSlots only ever grows.
		sp.slot = allocSlot(sp);
		return sp;
	}
	
	/** Draws this sprite from its slot in the shared vertex buffer. */
	@Override
	protected final void drawSelf() {
		Renderer.setColor(color);
		Renderer.setTexture(texture);
		Renderer.bindBuffer(vertexBuffer, 0);
		Renderer.drawArrays(GLES20.GL_TRIANGLE_STRIP, slot, 4);
	}
	
	final void reset (int w, int h, Texture texture) {
		this.x = 0;
		this.y = 0;
		this.width = w;
		this.height = h;
		this.texture = texture;
		// A sprite that already has a slot gets its quad rewritten in place.
		if (slot == -1) slot = allocSlot(this);
		else writeSlot(slot / 4, this);
	}
	
	@Override public void citrus() {}
	
	/**
	* Indicates whether this sprite contains valid image data.<br>
	* Sprites are considered empty when they have no texture or a disposed
	* texture.
	*/
	public final boolean isEmpty() {
		// A texture handle id of 0 counts as disposed.
		return texture == null || texture.handle.textureId == 0;
	}
	
	/**
	* Creates a duplicate sprite.<br>
	* The new sprite has the same texture, source rectangle and vertex slot
	* as this one.
	*/
	public final Sprite copy() {
		Sprite sp = new Sprite();
		sp.x = x;
		sp.y = y;
		sp.width = width;
		sp.height = height;
		sp.texture = texture;
		// The copy shares the slot, so a later reset on either sprite changes the quad both of
		// them draw.
		sp.slot = slot;
		return sp;
	}
	
	/**
	* Returns the associated texture instance.
	*/
	public final Texture getTexture() {
		return texture;
	}
	
	@Override
	public final void release() {
		Texture tex = texture;
		if (tex != null) {
			tex.handle.release();
			// The slot is kept, so run or reset can reuse it.
			texture = null;
		}
	}
	
	@Override
	public final void run() {
		if (slot == -1) slot = allocSlot(this);
	}
}
