/*
 * A text sprite that hands layout to its attached TextMeasurer. The measurer sets width and height
 * and fills buffer with a texture. Drawing is skipped while width is 0.
 */
package mojo;

public final class TextBuilder extends LayoutBuilder {

  @Override
  public LayoutBuilder layout(final char[] data, final int length, final int flags) {
    width = 0;
    height = 0;
    // Frees the previous texture first, so empty text leaves nothing to draw.
    buffer.release();
    if (length == 0)
      return this;
    final TextMeasurer font = textRenderer;
    font.drawLines(this, data, length, flags);
    return this;
  }

  @Override
  protected void attach(final Font gb) {
    // The attached font must be a TextMeasurer, or this cast throws.
    textRenderer = (TextMeasurer) gb;
    super.attach(gb);
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  protected void drawSelf() {
    if (width == 0)
      return;
    buffer.drawSelf();
  }

  @Override
  public void setColor(final int argb) {
    buffer.setColor(argb);
  }

  @Override
  public void release() {
    buffer.release();
  }

  public TextBuilder() {}

  private TextMeasurer textRenderer;

  final Sprite buffer = new Sprite();
}
