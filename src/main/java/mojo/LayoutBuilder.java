/*
 * Abstract base for sprites that lay out text: the String and TextAppender overloads both reach
 * the one abstract char-array layout, and subclasses read the attached font and the optional
 * colour table.
 */
package mojo;

public abstract class LayoutBuilder extends Sprite3 {

  public final LayoutBuilder layout(final String source, final int flags) {
    return layout(Font.toBuffer(source), flags);
  }

  public final LayoutBuilder layout(final TextAppender sb, final int flags) {
    return layout(sb.chars, sb.length, flags);
  }

  public abstract LayoutBuilder layout(final char[] data, final int length, int flags);

  protected void attach(final Font source) {
    this.source = source;
  }

  public final void setColors(final int[] colors) {
    this.colors = colors;
  }

  protected int[] colors;

  protected Font source;

  protected int[] tabStops;
}
