/*
 * Wraps a GL texture id held in a TextureHandle that is registered for finalization. Wrapping
 * defaults to clamp and filtering to linear. bind works on texture unit 1, and unbind clears that
 * binding and makes unit 0 active again. setWrapS and setWrapT switch to repeat once and skip the
 * GL calls if already set.
 */
package mojo;

import static android.opengl.GLES20.*;

public final class Texture extends TextureBase {

  static void unbind() {
    glBindTexture(GL_TEXTURE_2D, 0);
    glActiveTexture(GL_TEXTURE0);
  }

  final void bind() {
    glActiveTexture(GL_TEXTURE1);
    glBindTexture(GL_TEXTURE_2D, handle.textureId);
  }

  public final void setWrapS() {
    if (wrapS == GL_REPEAT)
      return;
    wrapS = GL_REPEAT;
    bind();
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrapS);
    unbind();
  }

  public final void setWrapT() {
    if (wrapT == GL_REPEAT)
      return;
    wrapT = GL_REPEAT;
    bind();
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrapT);
    unbind();
  }

  Texture() {
    AppContext.registerFinalizer(this, handle);
    wrapS = GL_CLAMP_TO_EDGE;
    wrapT = GL_CLAMP_TO_EDGE;
    minFilter = GL_LINEAR;
  }

  @Override
  public int hashCode() {
    // Hashes by GL texture id, which release sets to 0.
    return handle.textureId;
  }

  public int width;

  public int height;

  final TextureHandle handle = new TextureHandle();

  int format;

  int wrapS;

  int wrapT;

  int minFilter;
}
