/*
 * Static front end over GLES20. init must run on the GL thread before any other call. It records
 * the renderer name and NPOT support, sets flags and byte pixel alignment, enables blending with
 * mode 3, and creates a BasicRenderer as both the default and the current batch. Transform,
 * texture, color and buffer setters forward to defaultBatch, which holds them until a draw.
 * drawArrays and drawElements first run flushState, which ends any other current batch, begins the
 * default one and then flushes pending state. Blend mode, clear color, scissor rectangle and
 * scissor test are cached here, so a repeated value skips the GL call.
 */
package mojo;

import android.opengl.GLES20;

import mojo.geom.Affine2F;
import mojo.geom.Affine2Fixed;
import mojo.geom.FixedMatrix4;
import mojo.geom.Matrix4F;

public final class Renderer extends RenderFlags {
   private static String glRenderer;
   private static boolean npotSupported;
   private static int blendMode;
   private static int clearColor;
   private static boolean scissorTest;
   private static BasicRenderer spriteBatch;
   private static GraphicsState currentBatch;
   private static GraphicsState defaultBatch;
   private static final Rect scissorRect = new Rect();
   static final int[] tempIds = new int[1];
   /**
    * Indexed by mode * 2: mode 0 replaces, 1 adds, 2 blends by source alpha, 3 blends
    * premultiplied color, and 4 multiplies by source color.
    */
   private static final int[] blendFactors;
   public static final int[] componentTypes;
   public static final int[] pixelFormats;
   public static final int[] internalFormats;

   static {
      // source and destination factor pairs, one pair per blend mode
      blendFactors = new int[]{GLES20.GL_ONE, GLES20.GL_ZERO, GLES20.GL_ONE, GLES20.GL_ONE, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_SRC_COLOR};
      // Indexed by texture format 0 to 4 (alpha, luminance, luminance-alpha, RGB, RGBA), each with
      // unsigned byte components.
      componentTypes = new int[]{GLES20.GL_UNSIGNED_BYTE, GLES20.GL_UNSIGNED_BYTE, GLES20.GL_UNSIGNED_BYTE, GLES20.GL_UNSIGNED_BYTE, GLES20.GL_UNSIGNED_BYTE};
      pixelFormats = new int[]{GLES20.GL_ALPHA, GLES20.GL_LUMINANCE, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_RGB, GLES20.GL_RGBA};
      internalFormats = new int[]{GLES20.GL_ALPHA, GLES20.GL_LUMINANCE, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_RGB, GLES20.GL_RGBA};
   }

   public static Texture createTexture(int width, int height, int format) {
      GLES20.glGenTextures(1, tempIds, 0);
      int textureId = tempIds[0];
      // Works on texture unit 1 so the binding on unit 0 is left alone, then switches back to unit
      // 0 before returning.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      int componentType = componentTypes[format];
      int pixelFormat = pixelFormats[format];
      // Null data allocates storage for width by height texels with undefined contents.
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormats[format], width, height, 0, pixelFormat, componentType, null);
      Texture texture = new Texture();
      texture.handle.textureId = textureId;
      texture.format = format;
      texture.width = width;
      texture.height = height;
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      return texture;
   }

   public static VertexBuffer createVertexBuffer(int count, int type) {
      VertexBuffer buffer = new VertexBuffer();
      buffer.count = count;
      buffer.type = type;
      buffer.stride = VertexBuffer.computeStride(type);
      // Type 0 is an index buffer, and its 2-byte stride matches the GL_UNSIGNED_SHORT indices
      // that drawElements uses.
      buffer.bufferTarget = type == 0?GLES20.GL_ELEMENT_ARRAY_BUFFER:GLES20.GL_ARRAY_BUFFER;
      buffer.bufferBinding = type == 0?GLES20.GL_ELEMENT_ARRAY_BUFFER_BINDING:GLES20.GL_ARRAY_BUFFER_BINDING;
      buffer.hasColor = VertexBuffer.getComponent(type, 1) > 0?1:0;
      int[] ids = tempIds;
      GLES20.glGenBuffers(1, ids, 0);
      buffer.bufferId = ids[0];
      buffer.handle.glName = buffer.bufferId;
      GLES20.glBindBuffer(buffer.bufferTarget, buffer.bufferId);
      // Null data only reserves count * stride bytes, which uploadData fills later.
      GLES20.glBufferData(buffer.bufferTarget, count * buffer.stride, null, GLES20.GL_STATIC_DRAW);
      // The glBindBuffer above changes the GL binding, so attachBuffer marks the batch state dirty
      // for index buffers.
      attachBuffer(buffer);
      return buffer;
   }

   static void init() {
      glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
      // GL_EXTENSIONS; a missing extension string means no NPOT support.
      String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
      npotSupported = extensions.indexOf("GL_OES_texture_npot") >= 0;
      flags = 2;
      GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
      GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
      GLES20.glEnable(GLES20.GL_BLEND);
      setBlendMode(3);
      spriteBatch = new BasicRenderer();
      spriteBatch.prepare();
      GraphicsState batch = spriteBatch;
      currentBatch = batch;
      defaultBatch = batch;
   }

   public static void setOffset(float x, float y) {
      defaultBatch.setTranslation(x, y);
   }

   public static void clearScreen(int color) {
      // The initial cached value 0 matches GL's default clear color of all zeros, so skipping the
      // call in that case leaves the result the same.
      if(clearColor != color) {
         clearColor = color;
         // The color is ARGB: 0xFF336699 gives red 0x33/255, green 0x66/255, blue 0x99/255 and
         // alpha 1.0.
         GLES20.glClearColor((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color >> 0 & 255) / 255.0F, (color >> 24 & 255) / 255.0F);
      }

      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
   }

   public static void setScissor(int x, int y, int width, int height) {
      Rect rect = scissorRect;
      // The rectangle is kept as x, y, width and height in left, top, right and bottom, and an
      // unchanged rectangle skips the GL call.
      if(rect.left != x || rect.top != y || rect.right != width || rect.bottom != height) {
         // For example, with viewHeight 800, a y of 100 and a height of 200 give a GL y of 500.
         scissorRect.set(x, y, width, height);
         // GL counts scissor rows from the bottom of the surface
         GLES20.glScissor(x, EglSurfaceView.viewHeight - (y + height), width, height);
      }

   }

   public static void setTexture(Texture texture) {
      defaultBatch.setTexture(texture);
   }

   public static void setTransform(Matrix4F matrix) {
      defaultBatch.setTransform(matrix);
   }

   public static void setFixedMatrix(FixedMatrix4 matrix) {
      defaultBatch.setFixedMatrix(matrix);
   }

   public static void setAffineTransform(Affine2F transform) {
      defaultBatch.setAffineTransform(transform);
   }

   public static void setCompactTransform(Affine2Fixed transform) {
      defaultBatch.setCompactTransform(transform);
   }

   static void attachBuffer(VertexBuffer buffer) {
      // Only index buffers (type 0) set bit 1<<22, and only while GraphicsState.indexBuffer
      // is non-null, because create and upload rebind the element array buffer.
      int flag = GraphicsState.indexBuffer != null?4194304:0;
      int dirty = buffer.type != 0?0:flag;
      GraphicsState batch = defaultBatch;
      batch.dirtyFlags = dirty | batch.dirtyFlags;
   }

   public static void bindBuffer(VertexBuffer buffer, int slot) {
      defaultBatch.setVertexBuffer(buffer, slot);
   }

   public static void setScissorTest(boolean enabled) {
      if(scissorTest != enabled) {
         scissorTest = enabled;
         if(enabled) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
         } else {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
         }
      }

   }

   public static String getGlRenderer() {
      return glRenderer;
   }

   /**
    * True when textures of any size may repeat (GL_OES_texture_npot). Without it texture sizes are
    * rounded up to powers of two.
    */
   public static boolean isNpotSupported() {
      return npotSupported;
   }

   public static void setOrtho(float width, float height) {
      defaultBatch.setOrtho(width, height);
   }

   public static void setBlendMode(int mode) {
      if(blendMode != mode) {
         blendMode = mode;
         int[] factors = blendFactors;
         // Mode 3 reads factors[6] and factors[7], which are GL_ONE and GL_ONE_MINUS_SRC_ALPHA.
         int index = mode * 2;
         GLES20.glBlendFunc(factors[index + 0], factors[index + 1]);
      }

   }

   public static void drawArrays(int mode, int first, int count) {
      flushState();
      GLES20.glDrawArrays(mode, first, count);
   }

   public static void setProjection(FixedMatrix4 matrix) {
      defaultBatch.setProjection(matrix);
   }

   public static void setIndexBuffer(VertexBuffer buffer) {
      defaultBatch.setIndexBuffer(buffer);
   }

   public static void resetTransform() {
      defaultBatch.resetTransform();
   }

   public static void setOffsetY(int offset) {
      // Converts 16.16 to float and sets the x translation to zero, so 98304 becomes 1.5.
      defaultBatch.setTranslation(0.0F, offset / 65536.0F);
   }

   public static void setColor(int argb) {
      defaultBatch.setColor(argb);
   }

   private static final void flushState() {
      GraphicsState previous = currentBatch;
      // Only a batch other than the default is ended; the default is then begun and made current.
      if(previous != defaultBatch) {
         previous.end();
         defaultBatch.begin();
         currentBatch = defaultBatch;
      }

      currentBatch.flushState();
   }

   public static void drawElements(int count) {
      flushState();
      // Draws triangles from the currently bound index buffer starting at byte offset 0, so count
      // is a number of indices.
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, 0);
   }
}
