/*
 * Native side of mojo.GeometryData: vertex and index memory outside the Java heap.
 *
 * A handle is the address of a malloc'd block. The writers know their layout by name:
 *   VertexP  position x, y (2 floats)                            stride  8, format 0x2
 *   QuadPT   position, uv (2 + 2 floats)                         stride 16, format 0x202
 *   QuadPCT  position, colour R,G,B,A bytes, uv                  stride 20, format 0x242
 *   Quads    unsigned 16-bit indices, 6 per quad                 stride  2, format 0
 * A quad is 4 vertices in triangle-strip order, (x0,y0) (x1,y0) (x0,y1) (x1,y1), so it draws as
 * a strip of 4 or as the indexed triangles 0,1,2 and 2,1,3.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define ADDR(h) ((unsigned char *)(intptr_t)(h))

static void put_floats(unsigned char *p, float a, float b)
{
    memcpy(p, &a, 4);
    memcpy(p + 4, &b, 4);
}

JNIEXPORT jlong JNICALL Java_mojo_GeometryData_Alloc(JNIEnv *env, jclass cls, jint bytes)
{
    return (jlong)(intptr_t)calloc(bytes > 0 ? bytes : 1, 1);
}

JNIEXPORT jlong JNICALL Java_mojo_GeometryData_Realloc(JNIEnv *env, jclass cls, jlong handle, jint bytes)
{
    return (jlong)(intptr_t)realloc(ADDR(handle), bytes > 0 ? bytes : 1);
}

JNIEXPORT void JNICALL Java_mojo_GeometryData_Release(JNIEnv *env, jclass cls, jlong handle)
{
    free(ADDR(handle));
}

JNIEXPORT jobject JNICALL Java_mojo_GeometryData_Buffer(JNIEnv *env, jclass cls, jlong handle, jint bytes)
{
    return (*env)->NewDirectByteBuffer(env, ADDR(handle), bytes);
}

JNIEXPORT void JNICALL Java_mojo_GeometryData_VertexP(JNIEnv *env, jclass cls, jlong handle, jint vertexIndex, jfloat x, jfloat y)
{
    put_floats(ADDR(handle) + vertexIndex * 8, x, y);
}

JNIEXPORT void JNICALL Java_mojo_GeometryData_QuadPT(JNIEnv *env, jclass cls, jlong handle, jint vertexIndex,
    jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat u0, jfloat v0, jfloat u1, jfloat v1)
{
    unsigned char *p = ADDR(handle) + vertexIndex * 16;
    put_floats(p, x0, y0);      put_floats(p + 8, u0, v0);
    put_floats(p + 16, x1, y0); put_floats(p + 24, u1, v0);
    put_floats(p + 32, x0, y1); put_floats(p + 40, u0, v1);
    put_floats(p + 48, x1, y1); put_floats(p + 56, u1, v1);
}

JNIEXPORT void JNICALL Java_mojo_GeometryData_QuadPCT(JNIEnv *env, jclass cls, jlong handle, jint vertexIndex,
    jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat u0, jfloat v0, jfloat u1, jfloat v1, jint color)
{
    /* The colour is ARGB, as GraphicsState reads it; the vertex holds it as the bytes R, G, B, A. */
    unsigned char rgba[4] = { color >> 16 & 255, color >> 8 & 255, color & 255, color >> 24 & 255 };
    float pos[8] = { x0, y0, x1, y0, x0, y1, x1, y1 };
    float uv[8] = { u0, v0, u1, v0, u0, v1, u1, v1 };
    unsigned char *p = ADDR(handle) + vertexIndex * 20;
    for (int i = 0; i < 4; i++, p += 20)
    {
        put_floats(p, pos[i * 2], pos[i * 2 + 1]);
        memcpy(p + 8, rgba, 4);
        put_floats(p + 12, uv[i * 2], uv[i * 2 + 1]);
    }
}

/* Writes the indices of quadCount quads, starting with quad firstQuad (its 6 indices begin at
   index firstQuad * 6 of the block), so a grown index buffer can fill only its new tail. */
JNIEXPORT void JNICALL Java_mojo_GeometryData_Quads(JNIEnv *env, jclass cls, jlong handle, jint firstQuad, jint quadCount)
{
    uint16_t *p = (uint16_t *)ADDR(handle) + firstQuad * 6;
    for (int q = firstQuad; q < firstQuad + quadCount; q++, p += 6)
    {
        uint16_t v = (uint16_t)(q * 4);
        p[0] = v; p[1] = v + 1; p[2] = v + 2;
        p[3] = v + 2; p[4] = v + 1; p[5] = v + 3;
    }
}
