/*
 * Draws a vertically scrolling tiled background from up to two wrapping texture layers over one
 * shared mesh. getInstance creates the single instance and loads the tiles. rebuildMesh must run
 * before onTick and onDraw, because it sets wrapHeight, which onTick divides by, and creates the
 * mesh that onDraw binds. setZoom sets the per-tick scroll step.
 */
package app.game;

import mojo.GeometryData;
import mojo.Renderer;
import mojo.Texture;
import mojo.VertexBuffer;
import mojo.codec.TypeRegistry;

public final class ScrollingBackground extends app.game.Actor {

	private Texture tileA;
	private Texture tileB;
	private VertexBuffer gridMesh;
	private int zoom;
	private int wrapHeight;
	private int step;
	private int halfStep;
	private int scrollOffsetX;
	private int scrollOffsetY;
	private boolean lowEndGpu;
	private int lastWidth;
	private int lastHeight;
	private static ScrollingBackground instance;

	private static Texture createTile(int typeId) {
		Texture tex = TypeRegistry.loadImage(typeId).getTexture();
		tex.setWrapS();
		tex.setWrapT();
		return tex;
	}

	public static ScrollingBackground getInstance() {
		if (instance == null) {
			ScrollingBackground created = (instance = new ScrollingBackground());
			created.initTiles();
		}
		return instance;
	}

	private void initTiles() {
		String glVer = Renderer.getGlRenderer();
		// On renderers reporting both PowerVR and 530, only the first layer is loaded and drawn.
		if (glVer.indexOf("PowerVR") != -1 && glVer.indexOf("530") != -1) {
			lowEndGpu = true;
		}
		tileA = createTile(84);
		if (!lowEndGpu) {
			tileB = createTile(85);
		}
	}

	public final void setZoom(int zoom) {
		this.zoom = zoom;
		// step is the zoom in 16.16 fixed point; the second layer moves at half that rate.
		halfStep = (step = zoom << 16) / 2;
	}

	@Override
	public final void onTick() {
		// Both offsets wrap at wrapHeight. scrollOffsetX drives the first layer's vertical offset.
		scrollOffsetX = (scrollOffsetX + step) % wrapHeight;
		scrollOffsetY = (scrollOffsetY + halfStep) % wrapHeight;
	}

	@Override
	public void citrus() {
	}

	@Override
	public final void onDraw() {
		Renderer.bindBuffer(gridMesh, 0);
		Renderer.setColor(-1);
		Renderer.setTexture(tileA);
		// Shifting up by one grid height lets the double-height quad cover the screen for any
		// offset from 0 to wrapHeight.
		int offset = scrollOffsetX - wrapHeight;
		Renderer.setOffsetY(offset);
		Renderer.drawArrays(5, 0, 4);
		if (lowEndGpu) {
			return;
		}
		Renderer.setColor(16777215);
		Renderer.setTexture(tileB);
		int offset2 = scrollOffsetY - wrapHeight;
		Renderer.setOffsetY(offset2);
		Renderer.drawArrays(5, 0, 4);
	}

	public final void rebuildMesh() {
		int width = mojo.Game.screenWidth;
		int height = mojo.Game.screenHeight;
		// Does nothing unless the screen size has changed since the last build.
		if (lastWidth == width && lastHeight == height) {
			return;
		}
		lastWidth = width;
		lastHeight = height;
		int tileW = tileA.width;
		int tileH = tileA.height;
		// Tile counts are rounded up: a 480-wide screen with 64-pixel tiles needs 8 columns.
		int cols = (width + tileW - 1) / tileW;
		int rows = (height + tileH - 1) / tileH;
		wrapHeight = rows * tileH << 16;
		GeometryData data = new GeometryData();
		data.allocate(4, 514);
		// Twice the rows so the scrolled grid can wrap around.
		int rows2 = rows * 2;
		int tileW2 = tileW * cols;
		int tileH2 = tileH * rows2;
		int cols2 = cols;
		data.addQuad(tileW2, tileH2, cols2, rows2);
		if (gridMesh == null) {
			gridMesh = Renderer.createVertexBuffer(4, 514);
		}
		gridMesh.uploadData(data, 0, 0, 4);
		data.release();
	}
}
