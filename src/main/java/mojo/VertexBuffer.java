/*
 * A GL vertex or index buffer created by Renderer.createVertexBuffer. Its GL name is kept both in
 * bufferId and in handle, which is registered with AppContext for finalization and deletes the
 * name on release.
 */
package mojo;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class VertexBuffer extends VertexFormat {
   int count;
   int type;
   int stride;
   int bufferId;
   int bufferTarget;
   int bufferBinding;
   int hasColor;
   final GlBuffer handle = new GlBuffer();

   VertexBuffer() {
      AppContext.registerFinalizer(this, this.handle);
   }

   public final void invalidate() {
      this.bufferId = 0;
      this.handle.release();
   }

   public final void uploadData(GeometryData data, int sourceIndex, int targetIndex, int elementCount) {
      // Positioning at stride * sourceIndex skips that many source elements, so a 20-byte stride
      // with sourceIndex 2 starts at byte 40.
      ByteBuffer buffer = data.buffer();
      ((Buffer)buffer).position(this.stride * sourceIndex);
      GLES20.glBindBuffer(this.bufferTarget, this.bufferId);
      GLES20.glBufferSubData(this.bufferTarget, targetIndex * this.stride, elementCount * this.stride, buffer);
      Renderer.attachBuffer(this);
   }

   public void citrus() {
   }

   @Override
   public final int hashCode() {
      return this.bufferId;
   }
}
