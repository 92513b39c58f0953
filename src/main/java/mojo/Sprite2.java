/*
 * Loads every sprite from the sprites asset into a static table, packs all their quads into one
 * shared vertex buffer, and draws one quad of a sprite at a time. loadSprites must run before
 * getSprite, draw or getSpriteModel give usable results. It reads each sprite's quad records,
 * collision polygons and named frames, derives 16.16 bounds and a radius, and writes each quad
 * with texture coordinates from the sprite model. Each sprite keeps the first vertex of its quads,
 * and draw picks the quad for currentFrame.
 */
package mojo;

import android.opengl.GLES20;

import mojo.geom.Affine2Fixed;
import mojo.geom.Box;

public final class Sprite2 {

    private static Model spriteModel;

    private static VertexBuffer spriteMesh;

    public static Model getSpriteModel() {
        return spriteModel;
    }

    public int currentFrame;

    private String[] names;

    /**
     * First vertex of this sprite's quads in spriteMesh; each quad takes 4 vertices.
     */
    private int vertexOffset;

    public int index;

    /**
     * Point count of the largest polygon; 0 when the sprite has no polygons, which hasPolys
     * checks.
     */
    public int maxPolyVertices;

    /**
     * Polygon bounds in whole units, unlike minX to maxY, which are 16.16.
     */
    public int polyMinX;

    public int polyMinY;

    public int polyMaxX;

    public int polyMaxY;

    public int polyRadius;

    /**
     * Quad bounds in 16.16 fixed point.
     */
    public int minX;

    public int minY;

    public int maxX;

    public int maxY;

    public int radius;

    /**
     * Points of all the sprite's polygons, stored as x, y pairs.
     */
    public short[] polyIndices;

    /**
     * Start point of each polygon plus one final entry holding the total, so polygon j spans
     * polyOffsets[j] to polyOffsets[j + 1].
     */
    public int[] polyOffsets;

    /**
     * Six shorts per quad: x, y, tile, x offset, y offset, and a value that isPolyVisible compares
     * with -1.
     */
    public short[] triangleData;

    /**
     * Three shorts per frame: tile, x offset and y offset.
     */
    public short[] frameData;

    public static void loadSprites() {
        spriteModel = Model.findByName("sprite");
        BinaryReader reader = AppContext.loadAsset("sprites");
        int spriteCount = reader.readShort();
        Sprite2.sprites = new Sprite2[spriteCount];
        // Skips a block of spriteCount * 2 + 2 before the per-sprite records.
        reader.skip(spriteCount * 2 + 2);
        for (int i = 0; i < spriteCount; i++) {
            Sprite2 sprite = new Sprite2();
            sprite.index = i;

            int spritePolyVertexCount = reader.readShort();
            // The count read is of quad records, six shorts each.
            int triangleValues = reader.readShort() * 6;

            sprite.triangleData = new short[triangleValues];
            reader.readShorts(sprite.triangleData, 0, triangleValues);

            int polyCount = reader.readShort();
            if (polyCount > 0) {
                sprite.polyIndices = new short[spritePolyVertexCount * 2];
                sprite.polyOffsets = new int[polyCount + 1];
                int maxPolySize = 0;
                int spritePolyVertices = 0;
                // Each polygon is read straight into its place in polyIndices. For polygons of 8
                // and 6 shorts, polyOffsets becomes 0, 4, 7 and maxPolyVertices becomes 4.
                for (int j = 0; j < polyCount; j++) {
                    int polySize = reader.readShort();
                    reader.readShorts(sprite.polyIndices, spritePolyVertices, polySize);
                    sprite.polyOffsets[j] = spritePolyVertices / 2;
                    spritePolyVertices += polySize;
                    maxPolySize = Math.max(maxPolySize, polySize);
                }

                sprite.maxPolyVertices = maxPolySize / 2;
                sprite.polyOffsets[polyCount] = spritePolyVertices / 2;
            }

            int frameCount = reader.readShort();
            sprite.frameData = new short[frameCount * 3];
            sprite.names = new String[frameCount];
            for (int j = 0; j < frameCount; j++) {
                sprite.names[j] = reader.readAscii();
                // Frame j's tile and offsets land at frameData[j * 3].
                reader.readShorts(sprite.frameData, j * 3, 3);
            }

            int spriteTriangleCount = sprite.triangleData.length / 6;
            short[] spriteArea = spriteModel.uvRects;

            int spriteMinX = Integer.MAX_VALUE;
            int spriteMaxX = Integer.MIN_VALUE;
            int spriteMinY = Integer.MAX_VALUE;
            int spriteMaxY = Integer.MIN_VALUE;

            // Each quad's box runs from its x, y to x plus width and y plus height, with the size
            // taken from uvRects at tile * 4.
            for (int j = 0; j < spriteTriangleCount; j++) {
                int spriteQuadIndex = j * 6;
                short[] triangleData = sprite.triangleData;
                short vertexX = triangleData[spriteQuadIndex + 0];
                short vertexY = triangleData[spriteQuadIndex + 1];
                int vertexArea = triangleData[spriteQuadIndex + 2] * 4;
                short areaWidth = spriteArea[vertexArea + 2];
                short areaHeight = spriteArea[vertexArea + 3];
                spriteMinX = Math.min(spriteMinX, vertexX);
                spriteMinY = Math.min(spriteMinY, vertexY);
                spriteMaxX = Math.max(spriteMaxX, vertexX + areaWidth);
                spriteMaxY = Math.max(spriteMaxY, vertexY + areaHeight);
            }

            sprite.minX = spriteMinX << 16;
            sprite.maxX = spriteMaxX << 16;
            sprite.minY = spriteMinY << 16;
            sprite.maxY = spriteMaxY << 16;
            // Half sizes of 20 and 15 pass 625 to FixedMath.sqrt, and the result is shifted to
            // 16.16.
            int halfWidth = (spriteMaxX - spriteMinX) / 2;
            int halfHeight = (spriteMaxY - spriteMinY) / 2;
            sprite.radius = FixedMath.sqrt(halfWidth * halfWidth + halfHeight * halfHeight) << 16;
            // Polygon bounds and polyRadius are computed only for sprites with polygons, and they
            // are not shifted.
            if (sprite.maxPolyVertices > 0) {
                int pointCount = sprite.polyIndices.length / 2;
                int polyMinX = Integer.MAX_VALUE;
                int polyMaxX = Integer.MIN_VALUE;
                int polyMinY = Integer.MAX_VALUE;
                int polyMaxY = Integer.MIN_VALUE;

                int k = 0;
                for (int j = 0; j < pointCount; j++) {
                    short[] polyIndices = sprite.polyIndices;
                    short pointX = polyIndices[k++];
                    short pointY = polyIndices[k++];
                    polyMinX = Math.min(polyMinX, pointX);
                    polyMinY = Math.min(polyMinY, pointY);
                    polyMaxX = Math.max(polyMaxX, pointX);
                    polyMaxY = Math.max(polyMaxY, pointY);
                }

                sprite.polyMinX = polyMinX;
                sprite.polyMaxX = polyMaxX;
                sprite.polyMinY = polyMinY;
                sprite.polyMaxY = polyMaxY;
                int polyHalfWidth = (polyMaxX - polyMinX) / 2;
                int polyHalfHeight = (polyMaxY - polyMinY) / 2;
                sprite.polyRadius = FixedMath.sqrt(polyHalfWidth * polyHalfWidth + polyHalfHeight * polyHalfHeight);
            }

            Sprite2.sprites[i] = sprite;
        }

        reader.release();
        spriteCount = Sprite2.sprites.length;

        // Four vertices per quad across all sprites set the size of the shared geometry.
        int totalQuads = 0;
        int maxQuads = 0;
        for (int i = 0; i < spriteCount; i++) {
            int quads = Sprite2.sprites[i].triangleData.length / 6;
            maxQuads = Math.max(maxQuads, quads);
            totalQuads += quads;
        }

        GeometryData geometryData = new GeometryData();
        int vertexCount = totalQuads * 4;
        geometryData.allocate(vertexCount, 578);

        int spriteVertexOffset = 0;
        for (int i = 0; i < spriteCount; i++) {
            Sprite2 sprite = Sprite2.sprites[i];
            short[] triangleData = sprite.triangleData;
            short[] modelBounds = spriteModel.textureSizes;
            short[] modelLocals = spriteModel.subIndices;
            short[] bounds = spriteModel.uvRects;
            int quads = triangleData.length / 6;

            int vertexIndex = spriteVertexOffset;
            for (int quad = 0; quad < quads; quad++) {
                int spriteLocals = quad * 6;

                short spriteVertexX = triangleData[spriteLocals + 0];
                short spriteVertexY = triangleData[spriteLocals + 1];

                short localIndex = triangleData[spriteLocals + 2];
                short offx = triangleData[spriteLocals + 3];
                short offy = triangleData[spriteLocals + 4];

                // Texture size is looked up through subIndices, then textureSizes. The UV rect
                // comes from uvRects by tile.
                int boxUvIndex = modelLocals[localIndex] * 2;
                short modelWidth = modelBounds[boxUvIndex + 0];
                short modelHeight = modelBounds[boxUvIndex + 1];
                int boxOffset = localIndex * 4;

                short boxX = bounds[boxOffset + 0];
                short boxY = bounds[boxOffset + 1];
                short width = bounds[boxOffset + 2];
                short height = bounds[boxOffset + 3];

                // The quad starts at the record's position minus its offset and spans the tile's
                // size. UVs are the tile rect divided by the texture size, so x 64 and width 32 in
                // a 256-wide texture give u from 0.25 to 0.375.
                int quadX = spriteVertexX - offx;
                int quadY = spriteVertexY - offy;

                float textureWidth = modelWidth;
                float textureHeight = modelHeight;
                // -1 is passed as the vertex color for every quad.
                geometryData.quad(vertexIndex, quadX, quadY, quadX + width, quadY + height, boxX / textureWidth, boxY / textureHeight, (boxX + width) / textureWidth, (boxY + height) / textureHeight, -1);
                vertexIndex += 4;
            }

            // Running total of 4 vertices per quad. It ends equal to vertexCount, which is the
            // count uploaded below.
            sprite.vertexOffset = spriteVertexOffset;
            sprite.currentFrame = 0;
            spriteVertexOffset += sprite.triangleData.length / 6 * 4;
        }

        // Uses the same format code as the CPU-side geometry, so the uploaded layout matches.
        Sprite2.spriteMesh = Renderer.createVertexBuffer(vertexCount, 578);
        Sprite2.spriteMesh.uploadData(geometryData, 0, 0, spriteVertexOffset);
        geometryData.release();
    }

    private static Sprite2[] sprites;

    /**
     * As ARGB, -1 is 0xFFFFFFFF, with every channel full; draw passes it to Renderer.setColor.
     */
    public int color = -1;

    /**
     * Valid only after loadSprites, and index must be below the number of sprites loaded.
     */
    public static Sprite2 getSprite(int index) {
        return Sprite2.sprites[index];
    }

    public final int getFrameTile(int index) {
        return frameData[(index) * 3 + 0];
    }

    public final int getFrameOffsetX(int index) {
        return frameData[(index) * 3 + 1];
    }

    public final int getFrameOffsetY(int index) {
        return frameData[(index) * 3 + 2];
    }

    /**
     * A single scratch matrix shared by all sprites; every setPosition call overwrites it.
     */
    private static final Affine2Fixed scratchMatrix;

    private static final Box scratchScreen;

    /**
     * Converts whole-unit coordinates to 16.16 with << 16, so 3 becomes 196608, and draws with
     * that matrix.
     */
    public final void setPosition(int x, int y) {
        scratchMatrix.setTranslation(x << 16, y << 16);
        draw(scratchMatrix);
    }

    /**
     * currentFrame selects both the quad record, whose tile supplies the texture, and the
     * vertices, 4 per quad. With vertexOffset 40 and frame 2, vertices 48 to 51 are drawn. The
     * mesh is bound at offset 0, so the draw offset alone picks the quad.
     */
    public final void draw(Affine2Fixed transform) {
        int frame = currentFrame;
        short tile = triangleData[frame * 6 + 2];
        Sprite sprite = spriteModel.getMesh(tile);
        Renderer.setColor(color);
        Renderer.setCompactTransform(transform);
        Renderer.setTexture(sprite.texture);
        Renderer.bindBuffer(Sprite2.spriteMesh, 0);

        // one quad per frame
        int offset = vertexOffset + frame * 4;
        Renderer.drawArrays(GLES20.GL_TRIANGLE_STRIP, offset, 4);
    }

    public final boolean hasPolys() {
        return this.maxPolyVertices > 0;
    }

    /**
     * index is a quad record; a value of -1 in its sixth short means not visible.
     */
    public final boolean isPolyVisible(int index) {
        return triangleData[(index) * 6 + 5] != -1;
    }

    static {
        scratchMatrix = new Affine2Fixed();
        scratchScreen = new Box();
    }

    /**
     * Sets used[tile] for every quad's tile, so used must be longer than the largest tile index.
     */
    public final void markUsedTextures(boolean[] used) {
        int count = (triangleData.length / 6);
        int index = 0;
        while (index < count) {
            used[triangleData[(index) * 6 + 2]] = true;
            ++index;
        }
    }

    public void citrus() {

    }
}
