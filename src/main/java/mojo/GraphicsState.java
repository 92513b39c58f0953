/*
 * Tracks OpenGL ES 2.0 draw state and sends only what changed. Setters record values in static
 * fields shared by every instance and set bits in the per-instance dirtyFlags. flushState passes
 * those bits to applyDirtyState, which binds buffers, points the vertex attributes, multiplies the
 * current transform by the projection into the matrix uniform, and sets the color and texture
 * uniforms; flushState then clears the bits. begin binds the program and marks state dirty again,
 * and end disables the attribute arrays.
 */
package mojo;

import android.opengl.GLES20;

import mojo.geom.Affine2F;
import mojo.geom.Affine2Fixed;
import mojo.geom.FixedMatrix4;
import mojo.geom.Matrix4F;

public abstract class GraphicsState {

    /**
     * Target of setTranslation; only its translation entries are written here.
     */
    private static final Matrix4F translationTransform = new Matrix4F();

    /**
     * Start vertex within vertexBuffer; it is multiplied by the stride to get a byte offset.
     */
    protected static int vertexOffset;

    /**
     * Packed ARGB, shared by all instances; setColor compares against it before marking dirty.
     */
    protected static int color;

    protected ShaderProgram shader;

    /**
     * Bitmask marking which fields have changed.
     * Source of truth is the property itself, this is a way to skip applying everything for performance reasons.
     * See {@link #flushState}.
     */
    protected int dirtyFlags;

    /**
     * Scale applied to the current transform.
     */
    private static float scale;

    private static final Matrix4F affineTransform = new Matrix4F();

    private static final Matrix4F fixedTransform = new Matrix4F();

    /**
     * Whether modelView holds the identity, which lets setTransform and resetTransform skip
     * redundant writes.
     */
    private boolean isIdentity = true;

    private static final Matrix4F projection = new Matrix4F();

    /**
     * Added to the x and y translation after scaling. No code in this class assigns them, so they
     * stay 0.
     */
    private static float offsetX, offsetY;

    /**
     * Points at translationTransform, fixedTransform or affineTransform, whichever setter ran
     * last; applyDirtyState reads its top three rows.
     */
    private static Matrix4F currentTransform;

    /**
     * Reused output of projection times the current transform, uploaded as matrix uniform 0.
     */
    private static final Matrix4F combinedTransform = new Matrix4F();

    /**
     * Each construction resets the shared scale to 1 and makes translationTransform current again,
     * for every instance.
     */
    public GraphicsState() {
        scale = 1;
        currentTransform = translationTransform;
        // Marks bits 0x1 through 0x8, 0x100000 and 0x200000, so the first flush treats them as
        // dirty.
        dirtyFlags = 0x30000F;
    }

    public void prepare(){}

    /**
     * Writes the translation into the shared translationTransform and makes it current. Its other
     * entries keep whatever they held before.
     */
    public final void setTranslation(float x, float y) {
        dirtyFlags |= 1;
        Matrix4F matrix = translationTransform;
        matrix.m03 = x;
        matrix.m13 = y;
        currentTransform = matrix;
    }

    /**
     * Each set bit sends one group of state: 0x400000 the index buffer, 0x200000 the vertex
     * attributes, 0x1 the combined matrix, 0x2 the color and 0x4 the texture.
     */
    protected void applyDirtyState(int flags) {
        if ((flags & 0x400000) != 0) {
            ShaderProgram.bindBuffer(indexBuffer);
        }

        if ((flags & 0x200000) != 0) {
            ShaderProgram shader = this.shader;
            VertexBuffer buffer = vertexBuffer;
            int offset = vertexOffset;

            // The attribute pointers below refer to the buffer bound here.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer.bufferId);
            int type = buffer.type;
            int stride = buffer.stride;
            // offset counts vertices, so with a 20-byte stride, offset 3 starts at byte 60.
            int offsetBytes = offset * stride;

            // Attribute 0: position
            int components = VertexFormat.getComponent(type, 0);

            // A GL_FLOAT is 4 bytes, so the position takes components * 4 bytes.
            GLES20.glVertexAttribPointer(shader.attribLocations[0], components,
                    GLES20.GL_FLOAT, false, stride, offsetBytes);

            offsetBytes += components * 4;

            // Attribute 1: packed RGBA color
            if (VertexFormat.getComponent(type, 1) > 0) {
                // The bytes are normalized, so 255 becomes 1.0.
                GLES20.glVertexAttribPointer(shader.attribLocations[1], 4,
                        GLES20.GL_UNSIGNED_BYTE, true, stride, offsetBytes);
                offsetBytes += 4;
            }

            // Attributes 2..5: texture coordinates
            for (int i = 2; i <= 5; i++) {
                // The loop stops at the first texture slot with no components, so slots must be
                // filled from 2 upward without gaps.
                components = VertexFormat.getComponent(type, i);
                if (components == 0) {
                    break;
                }

                GLES20.glVertexAttribPointer(shader.attribLocations[i], components,
                        GLES20.GL_FLOAT, false, stride, offsetBytes);
                offsetBytes += components * 4;
            }
        }

        // Treats the current transform as affine with a bottom row of 0 0 0 1, so its fourth row
        // is never read and those terms drop out; the projection is used in full.
        if ((flags & 0x1) != 0) {
            ShaderProgram shader = this.shader;
            float scale = GraphicsState.scale;
            float offsetX = GraphicsState.offsetX;
            float offsetY = GraphicsState.offsetY;
            Matrix4F m = currentTransform;

            // Scale applies to the first two rows only; the offsets are then added to the x and y
            // translation.
            float a00 = m.m00 * scale;
            float a01 = m.m01 * scale;
            float a02 = m.m02 * scale;
            float a03 = m.m03 * scale + offsetX;
            float a10 = m.m10 * scale;
            float a11 = m.m11 * scale;
            float a12 = m.m12 * scale;
            float a13 = m.m13 * scale + offsetY;

            float a20 = m.m20;
            float a21 = m.m21;
            float a22 = m.m22;
            float a23 = m.m23;

            float b00 = projection.m00;
            float b01 = projection.m01;
            float b02 = projection.m02;
            float b03 = projection.m03;
            float b10 = projection.m10;
            float b11 = projection.m11;
            float b12 = projection.m12;
            float b13 = projection.m13;
            float b20 = projection.m20;
            float b21 = projection.m21;
            float b22 = projection.m22;
            float b23 = projection.m23;
            float b30 = projection.m30;
            float b31 = projection.m31;
            float b32 = projection.m32;
            float b33 = projection.m33;

            // r = projection * A. The lone b03, b13, b23 and b33 terms come from A's implicit m33
            // of 1.
            float r00 = b00*a00 + b01*a10 + b02*a20;
            float r01 = b00*a01 + b01*a11 + b02*a21;
            float r02 = b00*a02 + b01*a12 + b02*a22;
            float r03 = b00*a03 + b01*a13 + b02*a23 + b03;
            float r10 = b10*a00 + b11*a10 + b12*a20;
            float r11 = b10*a01 + b11*a11 + b12*a21;
            float r12 = b10*a02 + b11*a12 + b12*a22;
            float r13 = b10*a03 + b11*a13 + b12*a23 + b13;
            float r20 = b20*a00 + b21*a10 + b22*a20;
            float r21 = b20*a01 + b21*a11 + b22*a21;
            float r22 = b20*a02 + b21*a12 + b22*a22;
            float r23 = b20*a03 + b21*a13 + b22*a23 + b23;
            float r30 = b30*a00 + b31*a10 + b32*a20;
            float r31 = b30*a01 + b31*a11 + b32*a21;
            float r32 = b30*a02 + b31*a12 + b32*a22;
            float r33 = b30*a03 + b31*a13 + b32*a23 + b33;

            m = combinedTransform;
            m.m00 = r00;
            m.m01 = r01;
            m.m02 = r02;
            m.m03 = r03;
            m.m10 = r10;
            m.m11 = r11;
            m.m12 = r12;
            m.m13 = r13;
            m.m20 = r20;
            m.m21 = r21;
            m.m22 = r22;
            m.m23 = r23;
            m.m30 = r30;
            m.m31 = r31;
            m.m32 = r32;
            m.m33 = r33;

            shader.setUniformMatrix(0, m);
        }

        if ((flags & 0x2) != 0) {
            ShaderProgram shader = this.shader;
            int argb = color;
            // Unpacks ARGB into 0..1 floats: 0x80FF0000 gives r 1, g 0, b 0 and a 128/255, about
            // 0.50.
            float r = (argb >> 16 & 0xFF) / 255.0f;
            float g = (argb >> 8 & 0xFF) / 255.0f;
            float b = (argb >> 0 & 0xFF) / 255.0f;
            float a = (argb >> 24 & 0xFF) / 255.0f;
            GLES20.glUniform4f(shader.uniformLocations[1], r, g, b, a);
        }

        if ((flags & 0x4) != 0) {
            ShaderProgram shader = this.shader;
            Texture texture = GraphicsState.texture;
            // A null texture leaves the previous binding in place, and flushState still clears the
            // flag.
            if (texture != null) {
                // Bound on whichever unit is active. The sampler uniform is set to unit 0.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.handle.textureId);
                GLES20.glUniform1i(shader.uniformLocations[2], 0);
            }
        }
    }

    /**
     * Shared by all instances; setTexture skips marking dirty when the same object is set again.
     */
    protected static Texture texture;

    public void setTexture(Texture texture) {
        if (GraphicsState.texture == texture) {
            return;
        }

        dirtyFlags |= 0x4;
        GraphicsState.texture = texture;
    }

    /**
     * Matrix set by {@link #setTransform} and {@link #resetTransform}.
     */
    protected static final Matrix4F modelView = new Matrix4F();

    /**
     * Identity is detected by reference to Matrix4F.IDENTITY, so an equal but distinct identity
     * matrix is copied and leaves isIdentity false. Two identity calls in a row return early. The
     * copy goes into modelView with bit 0x8, not into currentTransform.
     */
    public final void setTransform(Matrix4F transform) {
        boolean identity = transform == Matrix4F.IDENTITY;
        if (isIdentity && identity) {
            return;
        }

        dirtyFlags |= 0x8;
        isIdentity = identity;
        Matrix4F m = modelView;
        m.m00 = transform.m00;
        m.m01 = transform.m01;
        m.m02 = transform.m02;
        m.m03 = transform.m03;
        m.m10 = transform.m10;
        m.m11 = transform.m11;
        m.m12 = transform.m12;
        m.m13 = transform.m13;
        m.m20 = transform.m20;
        m.m21 = transform.m21;
        m.m22 = transform.m22;
        m.m23 = transform.m23;
        m.m30 = transform.m30;
        m.m31 = transform.m31;
        m.m32 = transform.m32;
        m.m33 = transform.m33;
    }

    /**
     * Converts 16.16 fixed-point entries to float by dividing by 65536, so 98304 becomes 1.5. Row
     * 3 is left alone because applyDirtyState never reads it.
     */
    public final void setFixedMatrix(FixedMatrix4 matrix) {
        dirtyFlags |= 1;
        Matrix4F m = fixedTransform;
        m.m00 = matrix.m00 / 65536.0f;
        m.m01 = matrix.m01 / 65536.0f;
        m.m02 = matrix.m02 / 65536.0f;
        m.m03 = matrix.m03 / 65536.0f;
        m.m10 = matrix.m10 / 65536.0f;
        m.m11 = matrix.m11 / 65536.0f;
        m.m12 = matrix.m12 / 65536.0f;
        m.m13 = matrix.m13 / 65536.0f;
        m.m20 = matrix.m20 / 65536.0f;
        m.m21 = matrix.m21 / 65536.0f;
        m.m22 = matrix.m22 / 65536.0f;
        m.m23 = matrix.m23 / 65536.0f;
        currentTransform = m;
    }

    /**
     * Writes only six entries of the shared affineTransform; the z row and column keep whatever
     * values they already hold.
     */
    public final void setAffineTransform(Affine2F affine) {
        dirtyFlags |= 1;
        Matrix4F m = affineTransform;
        m.m00 = affine.scaleX;
        m.m01 = affine.skewX;
        m.m03 = affine.translateX;
        m.m10 = affine.skewY;
        m.m11 = affine.scaleY;
        m.m13 = affine.translateY;
        currentTransform = m;
    }

    /**
     * Fixed-point counterpart of setAffineTransform. It writes into the same matrix, so each call
     * overwrites the other's values.
     */
    public final void setCompactTransform(Affine2Fixed affine) {
        dirtyFlags |= 1;
        Matrix4F m = affineTransform;
        m.m00 = affine.scaleX / 65536.0f;
        m.m01 = affine.skewX / 65536.0f;
        m.m03 = affine.translateX / 65536.0f;
        m.m10 = affine.skewY / 65536.0f;
        m.m11 = affine.scaleY / 65536.0f;
        m.m13 = affine.translateY / 65536.0f;
        currentTransform = m;
    }

    protected static VertexBuffer indexBuffer;

    public final void setIndexBuffer(VertexBuffer indexBuffer) {
        if (GraphicsState.indexBuffer == indexBuffer) {
            return;
        }

        // 1 << 22 is 0x400000, the index buffer bit.
        dirtyFlags |= 1 << 22;
        GraphicsState.indexBuffer = indexBuffer;
    }

    protected static VertexBuffer vertexBuffer;

    /**
     * A change to either the buffer or the start vertex marks 0x200000, because the attribute byte
     * offsets depend on both.
     */
    public void setVertexBuffer(VertexBuffer buffer, int offset) {
        if (vertexBuffer == buffer && vertexOffset == offset) {
            return;
        }

        dirtyFlags |= 1 << 21;
        vertexBuffer = buffer;
        vertexOffset = offset;
    }

    /**
     * The static values may have been sent under another program, so bits 0x1–0x8 and the vertex
     * bit are marked again. The index bit is marked only when there is a buffer to bind.
     */
    public void begin() {
        shader.useProgram();
        dirtyFlags |= 0x20000F;
        if (indexBuffer != null) {
            dirtyFlags |= 1 << 22;
        }
    }

    /**
     * Builds an orthographic projection with the origin at the top left and y pointing down. For
     * 480 by 320, x 0 maps to -1 and 480 to 1, while y 0 maps to 1 and 320 to -1. A zero width or
     * height throws.
     */
    public final void setOrtho(float _width, float _height) {
        dirtyFlags |= 1;
        Matrix4F m = projection;

        float l = 0;
        float r = _width - l;
        float t = 0;
        float b = t - _height;
        if (r == 0 || b == 0) {
            throw new IllegalArgumentException();
        }

        float a00 = 2.0f / r;
        float a01 = 0.0f;
        float a02 = 0.0f;
        float a03 = -(_width + l) / r;
        float a10 = 0.0f;
        float a11 = 2.0f / b;
        float a12 = 0.0f;
        float a13 = -(_height + t) / b;
        float a20 = 0.0f;
        float a21 = 0.0f;
        float a22 = -1.0f;
        float a23 = -0.0f;
        float a30 = 0.0f;
        float a31 = 0.0f;
        float a32 = 0.0f;
        float a33 = 1.0f;

        m.m00 = a00;
        m.m01 = a01;
        m.m02 = a02;
        m.m03 = a03;
        m.m10 = a10;
        m.m11 = a11;
        m.m12 = a12;
        m.m13 = a13;
        m.m20 = a20;
        m.m21 = a21;
        m.m22 = a22;
        m.m23 = a23;
        m.m30 = a30;
        m.m31 = a31;
        m.m32 = a32;
        m.m33 = a33;
    }

    public final void setColor(int argb) {
        if (color == argb) {
            return;
        }

        dirtyFlags |= 0x2;
        color = argb;
    }

    /**
     * Replaces the whole projection, row 3 included, from 16.16 fixed point.
     */
    public final void setProjection(FixedMatrix4 matrix) {
        dirtyFlags |= 1;
        Matrix4F m = projection;
        m.m00 = matrix.m00 / 65536.0f;
        m.m01 = matrix.m01 / 65536.0f;
        m.m02 = matrix.m02 / 65536.0f;
        m.m03 = matrix.m03 / 65536.0f;
        m.m10 = matrix.m10 / 65536.0f;
        m.m11 = matrix.m11 / 65536.0f;
        m.m12 = matrix.m12 / 65536.0f;
        m.m13 = matrix.m13 / 65536.0f;
        m.m20 = matrix.m20 / 65536.0f;
        m.m21 = matrix.m21 / 65536.0f;
        m.m22 = matrix.m22 / 65536.0f;
        m.m23 = matrix.m23 / 65536.0f;
        m.m30 = matrix.m30 / 65536.0f;
        m.m31 = matrix.m31 / 65536.0f;
        m.m32 = matrix.m32 / 65536.0f;
        m.m33 = matrix.m33 / 65536.0f;
    }

    /**
     * Disables the bound program's attribute arrays; the dirty bits are left unchanged.
     */
    public final void end() {
        shader.disableAttribArrays();
    }

    public void citrus() {

    }

    /**
     * Skips when modelView is already the identity; otherwise it writes the identity and marks bit
     * 0x8.
     */
    public final void resetTransform() {
        if (isIdentity) {
            return;
        }

        dirtyFlags |= 1 << 3;
        isIdentity = true;
        Matrix4F m = modelView;
        m.m00 = 1.0f;
        m.m01 = 0.0f;
        m.m02 = 0.0f;
        m.m03 = 0.0f;
        m.m10 = 0.0f;
        m.m11 = 1.0f;
        m.m12 = 0.0f;
        m.m13 = 0.0f;
        m.m20 = 0.0f;
        m.m21 = 0.0f;
        m.m22 = 1.0f;
        m.m23 = 0.0f;
        m.m30 = 0.0f;
        m.m31 = 0.0f;
        m.m32 = 0.0f;
        m.m33 = 1.0f;
    }

    /**
     * All dirty groups are applied in one call, then every bit is reset; nothing is sent when no
     * bit is set.
     */
    public final void flushState() {
        int dirty = dirtyFlags;
        if (dirty != 0) {
            applyDirtyState(dirty);
            dirtyFlags = 0;
        }
    }
}
