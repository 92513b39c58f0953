/*
 * Owns a GL texture id. release deletes it through the shared Renderer.tempIds array and then
 * zeroes the id, so later calls do nothing.
 */
package mojo;

import static android.opengl.GLES20.glDeleteTextures;

final class TextureHandle extends Drawable {

  @Override
  public void release() {
    final int handle = textureId;
    if (handle == 0)
      return;
    deleteTexture(handle);
    textureId = 0;
  }

  private static void deleteTexture(final int handle) {
    final int[] ids = Renderer.tempIds;
    ids[0] = handle;
    glDeleteTextures(1, ids, 0);
  }

  TextureHandle() {}

  int textureId;
}
