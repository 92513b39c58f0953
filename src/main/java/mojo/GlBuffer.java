/*
 * Holds one GL buffer object name; release deletes it through the shared tempIds array and zeroes
 * the name, so repeated calls do nothing.
 */
package mojo;

import android.opengl.GLES20;

final class GlBuffer extends Drawable {
   int glName;

   private static void deleteBuffer(int name) {
      Renderer.tempIds[0] = name;
      GLES20.glDeleteBuffers(1, Renderer.tempIds, 0);
   }

   @Override
   public final void release() {
      int name = this.glName;
      if(name != 0) {
         deleteBuffer(name);
         this.glName = 0;
      }

   }

   @Override
   public void citrus() {
   }
}
