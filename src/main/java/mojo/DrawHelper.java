package mojo;

import android.opengl.GLES20;

import mojo.geom.Affine2F;

/**
 * Plain 2-D helpers over Renderer's primitives. Positions are in virtual screen pixels (0 to
 * Game.screenWidth and Game.screenHeight, origin top-left, y down), the space of the projection
 * that Renderer.setOrtho sets. Colours are ARGB with premultiplied alpha, for the blend
 * (ONE, ONE_MINUS_SRC_ALPHA) that Renderer.init sets.
 */
public final class DrawHelper {
    /** Unit square (0,0) (1,0) (1,1) (0,1), positions only, scaled onto each rect drawn. */
    private static VertexBuffer unitQuad;
    private static final Affine2F rectTransform = new Affine2F();
    /** Shared index buffer for quads, six indices per quad; it only grows. */
    private static VertexBuffer quadMesh;
    private static int quadMeshCapacity;
    /** Surface size in pixels, for mapping clip rects from virtual pixels to the surface. */
    private static int windowWidth, windowHeight;

    /** Puts a into all four bytes: white at alpha a, premultiplied. 0xCC gives 0xCCCCCCCC. */
    public static int replicateByteToChannels(int a) {
        return a * 0x01010101;
    }

    /** Opaque grey of brightness v: 0x80 gives 0xFF808080. */
    public static int replicateByteToRgb(int v) {
        return 0xFF000000 | v * 0x010101;
    }

    /**
     * Multiplies the colour channels by the alpha byte. Mode 1 then clears alpha, so the blend
     * adds the colour (additive glow); any other mode keeps alpha (normal blending).
     */
    public static int premultiplyAlpha(int argb, int mode) {
        int a = argb >>> 24;
        int r = (argb >> 16 & 255) * a / 255;
        int g = (argb >> 8 & 255) * a / 255;
        int b = (argb & 255) * a / 255;
        if (mode == 1) {
            a = 0;
        }
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** The colour rgb (low 24 bits) at alpha 0..255, premultiplied as premultiplyAlpha does. */
    public static int withAlpha(int rgb, int alpha, int mode) {
        return premultiplyAlpha(alpha << 24 | rgb & 0xFFFFFF, mode);
    }

    /** Fills the rect at (x, y) of size w by h with a solid colour. */
    public static void drawQuad(int argb, float x, float y, float w, float h) {
        drawUnitQuad(argb, x, y, w, h, GLES20.GL_TRIANGLE_FAN);
    }

    /** Integer form of drawQuad. */
    public static void fillRect(int argb, int x, int y, int w, int h) {
        drawQuad(argb, x, y, w, h);
    }

    /**
     * Outlines the rect with corners (x1, y1) and (x2, y2) in one-pixel lines. When the corners
     * share a row or a column this is a single line between them.
     */
    public static void drawRect(int argb, int x1, int y1, int x2, int y2) {
        drawUnitQuad(argb, x1, y1, x2 - x1, y2 - y1, GLES20.GL_LINE_LOOP);
    }

    /** Mode 6 (GL_TRIANGLE_FAN) fills the square, mode 2 (GL_LINE_LOOP) outlines it. */
    private static void drawUnitQuad(int argb, float x, float y, float w, float h, int mode) {
        if (unitQuad == null) {
            GeometryData data = new GeometryData();
            // Format 2: two position floats per vertex and nothing else.
            data.allocate(4, 2);
            data.vertex(0, 0.0f, 0.0f);
            data.vertex(1, 1.0f, 0.0f);
            data.vertex(2, 1.0f, 1.0f);
            data.vertex(3, 0.0f, 1.0f);
            unitQuad = Renderer.createVertexBuffer(4, 2);
            unitQuad.uploadData(data, 0, 0, 4);
            data.release();
        }
        Affine2F t = rectTransform;
        t.scaleX = w;
        t.scaleY = h;
        t.translateX = x;
        t.translateY = y;
        Renderer.setColor(argb);
        Renderer.setTexture(null);
        Renderer.setAffineTransform(t);
        Renderer.bindBuffer(unitQuad, 0);
        Renderer.drawArrays(mode, 0, 4);
    }

    /** Clips later drawing to the rect at (x, y) of size w by h, until endClip. */
    public static void clipRect(int x, int y, int w, int h) {
        int sw = Game.screenWidth;
        int sh = Game.screenHeight;
        int left = x * windowWidth / sw;
        int top = y * windowHeight / sh;
        int right = (x + w) * windowWidth / sw;
        int bottom = (y + h) * windowHeight / sh;
        Renderer.setScissor(left, top, right - left, bottom - top);
        Renderer.setScissorTest(true);
    }

    /** Ends the clip set by clipRect. */
    public static void endClip() {
        Renderer.setScissorTest(false);
    }

    /** Records the surface size in pixels that clipRect maps virtual pixels onto. */
    public static void setWindowSize(int winW, int winH) {
        windowWidth = winW;
        windowHeight = winH;
    }

    /**
     * Returns an index buffer (format 0) holding at least quads quads: quad q uses vertices 4q to
     * 4q + 3, as written by GeometryData.quad. A larger request replaces it with a bigger one,
     * rounded up to a multiple of 128 quads; buffers handed out before stay valid for their size.
     */
    public static VertexBuffer getQuadMesh(int quads) {
        if (quads > quadMeshCapacity) {
            int capacity = quads + 127 & -128;
            GeometryData data = new GeometryData();
            data.allocate(capacity * 6, 0);
            GeometryData.Quads(data.handle, 0, capacity);
            VertexBuffer mesh = Renderer.createVertexBuffer(capacity * 6, 0);
            mesh.uploadData(data, 0, 0, capacity * 6);
            data.release();
            quadMesh = mesh;
            quadMeshCapacity = capacity;
        }
        return quadMesh;
    }
}
