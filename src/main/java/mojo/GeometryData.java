package mojo;

import java.nio.ByteBuffer;

/**
 * A client-side vertex buffer, held in native memory.
 */
public final class GeometryData
{
    private int count, type, stride;
    private int[] offsets;
    long handle;

    public void citrus() {}

    public final void allocate(int vertexCount, int vertexType)
    {
        count = vertexCount;
        type = vertexType;
        // The stride is fixed here by the vertex type, and resize reuses it, so resize only works
        // after allocate. For example, 4 vertices at a 20-byte stride allocate 80 bytes.
        stride = VertexFormat.computeStride(type);
        offsets = VertexFormat.computeOffsets(type);
        handle = Alloc(vertexCount * stride);
    }

    public final void release()
    {
        // Count and handle are cleared afterwards, so a second release does nothing.
        if (count != 0)
        {
            long mem = handle;
            Release(mem);
            count = 0;
            handle = 0;
        }
    }

    /** Resets the size of this GeometryData to the given vertex count. */
    public final void resize(int vertexCount)
    {
        count = vertexCount;
        // The type, stride and offsets stay as they are, and only the byte size changes. The
        // handle is replaced by whatever Realloc returns.
        handle = Realloc(handle, vertexCount * stride);
    }

    /** Returns a ByteBuffer holding the data for this GeometryData. */
    public final ByteBuffer buffer()
    {
        // The length follows the latest count, so a buffer taken before a resize covers the old
        // size.
        return Buffer(handle, count * stride);
    }

    private static native long Alloc(int bytes);
    private static native long Realloc(long handle, int bytes);
    private static native void Release(long handle);

    public static native ByteBuffer Buffer(long handle, int bytes);

    private static native void VertexP(long handle, int vertexIndex, float x, float y);

    private static native void QuadPT
        (long handle, int vertexIndex,
         float x0, float y0, float x1, float y1,
         float u0, float v0, float u1, float v1);

    private static native void QuadPCT
        (long handle, int vertexIndex,
         float x0, float y0, float x1, float y1,
         float u0, float v0, float u1, float v1,
         int color);

    static native void Quads(long handle, int firstQuad, int quadCount);

    private static final float[] scratch = new float[4];

    /**
     * Sets the position of the vertex at the given index.
     */
    public final void vertex(int vertexIndex, float x, float y)
    {
        VertexP(handle, vertexIndex, x, y);
    }

    /**
     * Sets up a rectangular quad (two triangles) at the given vertex index.
     */
    public final void quad(int vertexIndex, float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1, int color)
    {
        QuadPCT(handle, vertexIndex, x0, y0, x1, y1, u0, v0, u1, v1, color);
    }

    /** Writes a quad (two triangles) without vertex colors at the first vertex. */
    public final void addQuad(float width, float height, float u1, float v1)
    {
        QuadPT(handle, 0, 0, 0, width, height, 0, 0, u1, v1);
    }
}
