/*
 * Lays text out into lines and coloured runs for a font. measureLines splits on '\n' and stores
 * one record per line in runData, holding start, end, width and segment count. Each line's
 * coloured pieces go into runColors as start, end, width and colour index, in the same line order.
 * textWidth and textHeight are also set. drawLines implementations call measureLines and then walk
 * both arrays in step. load chooses the size, style and scale metrics from entries keyed by
 * language.
 */
package mojo;

public abstract class TextMeasurer extends Font {

  /**
   * Returns the width in the low 16 bits and the last colour index from bit 16, so the caller can
   * carry the colour into the next line.
   */
  private int layoutSegment(boolean noColors, final char[] data, final int start, final int end,
      int currentRGB) {
    int runs = 0;
    int offset;
    int width;
    if (noColors) {
      // without a colour table the whole line is a single run
      width = measureChars(data, start, end - start);
      addColorRun(start, end, width, currentRGB);
      offset = end;
      runs = 1;
    } else {
      offset = start;
      width = 0;
    }
    // With a colour table, each '\f' ends a run. For example, "ab\f2cd" gives "ab" in the current
    // colour and "cd" in colour 2.
    while (offset < end) {
      final int brk = indexOfBreak(data, offset, end);
      if (brk == -1) {
        final int w = measureChars(data, offset, end - offset);
        addColorRun(offset, end, w, currentRGB);
        ++runs;
        width += w;
        break;
      } else if (brk > offset) {
        final int w = measureChars(data, offset, brk - offset);
        addColorRun(offset, brk, w, currentRGB);
        ++runs;
        width += w;
      }
      // '\f' is followed by a colour index digit
      currentRGB = data[brk + 1] - '0';
      offset = brk + 2;
    }
    // The line record is written after its colour runs, and its count says how many of them to
    // read.
    addRun(start, end, width, runs);
    width |= currentRGB << 16;
    return width;
  }

  @Override
  public void load(final BinaryReader buf) {
    String lang = AppContext.getLanguage();
    for (int count = buf.readShort(), i = 0; i < count; ++i) {
      // The six flag bits mark which optional fields follow: language, style, ascent, descent,
      // margin and leading, from bit 0 upward.
      int bits = buf.readBits(6) << 1;
      String entryLang = null;
      bits >>= 1;
      if ((bits & 1) != 0)
        entryLang = buf.readAscii();
      // The size is always present. The scales default to 100 percent and the style and margin
      // default to 0.
      int size = buf.readByte(),
          style = 0,
          ascentScale = 100,
          descentScale = 100,
          margin = 0,
          leadingScale = 100;
      bits >>= 1;
      if ((bits & 1) != 0)
        style = buf.readByte();
      bits >>= 1;
      if ((bits & 1) != 0)
        ascentScale = buf.readByte();
      bits >>= 1;
      if ((bits & 1) != 0)
        descentScale = buf.readByte();
      bits >>= 1;
      if ((bits & 1) != 0)
        margin = buf.readByte();
      bits >>= 1;
      if ((bits & 1) != 0)
        leadingScale = buf.readUnsignedByte();
      // An entry applies only while textSize is not yet positive. It must have no language, match
      // the app language, or be the last entry, which serves as the fallback.
      if (textSize <= 0)
        if (entryLang == null || AppContext.equalsSafe(lang, entryLang) || i + 1 == count) {
          textSize = size;
          this.fontStyle = style;
          this.ascentScale = ascentScale;
          this.descentScale = descentScale;
          this.spacing = margin;
          this.leadingScale = leadingScale;
        }
    }
    if ("ko".equals(lang) || "ru".equals(lang))
      breakEachCharFrom = Integer.MAX_VALUE;
  }

  /**
   * Finds the first '\f' in [fromIndex, toIndex), or returns -1.
   */
  private static int indexOfBreak(final char[] data, final int fromIndex, final int toIndex) {
    for (int j = fromIndex; j < toIndex; ++j)
      if ('\f' == data[j])
        return j;
    return -1;
  }

  /**
   * Adds getLineHeight per non-empty line and getLeading per blank line, then drops one getDescent.
   * For example, two lines of 30 with spacing 4 give 56. A trailing '\n' adds no line.
   */
  protected final void measureLines(final TextBuilder sb, final char[] data, final int textLength) {
    final int lineHeight = getLineHeight();
    final int descent = getDescent();
    final int leading = getLeading();
    boolean noColors = true;
    // Text is split by colour only when the builder carries a colour table.
    if (sb.colors != null)
      noColors = false;
    runCount = 0;
    colorRunCount = 0;
    int color = 0;
    int maxWidth = 0;
    final int length = textLength;
    int height = 0;
    int offset = 0;
    // Each '\n' closes the line [offset, end), and a final line without '\n' is handled after the
    // loop.
    for (int j = 0; j < length;) {
      int end = j + 0;
      ++j;
      if (data[end + 0] != '\n')
        continue;
      // An empty line is recorded with zero width and zero segments. drawLines advances such a
      // line by the leading alone.
      if (end <= offset) {
        addRun(offset, end, 0, 0);
        offset = end + 1;
        height += leading;
        continue;
      }
      final int result = layoutSegment(noColors, data, offset, end, color);
      // The colour at the end of this line carries over into the next one.
      color = (result >> 16) & 0xff;
      offset = end + 1;
      maxWidth = Math.max(maxWidth, result & 0xffff);
      height += lineHeight;
    }
    if (length > offset) {
      final int result = layoutSegment(noColors, data, offset, length, color);
      maxWidth = Math.max(maxWidth, result & 0xffff);
      height += lineHeight;
    }
    height -= descent;
    textWidth = maxWidth;
    textHeight = height;
  }

  protected abstract void drawLines(TextBuilder sb, char[] data, int textLength, int flags);

  // run record: start, end, width, segment count
  private void addRun(final int offset, final int endIndex, final int width, final int count) {
    final int ri = runCount++ * 4;
    int[] rd = runData;
    // When full, the array is doubled with its contents kept. The initial 64 ints hold 16 records.
    if (ri >= rd.length) {
      final int[] temp = new int[rd.length * 2];
      AppContext.copyInts(rd, 0, temp, 0, rd.length);
      rd = runData = temp;
    }
    int i = ri;
    rd[i++] = offset;
    rd[i++] = endIndex;
    rd[i++] = width;
    rd[i++] = count;
  }

  private void addColorRun(final int offset, final int endIndex, final int width, final int color) {
    final int ri = colorRunCount++ * 4;
    int[] rd = runColors;
    // Grows the same way as runData, since each line adds at least one colour run.
    if (ri >= rd.length) {
      final int[] temp = new int[rd.length * 2];
      AppContext.copyInts(rd, 0, temp, 0, rd.length);
      rd = runColors = temp;
    }
    int i = ri;
    rd[i++] = offset;
    rd[i++] = endIndex;
    rd[i++] = width;
    rd[i++] = color;
  }

  public TextMeasurer() {
    runData = new int[64];
    runColors = new int[64];
  }

  @Override
  public LayoutBuilder getGlyphs() {
    final TextBuilder sb = new TextBuilder();
    sb.attach(this);
    return sb;
  }

  /**
   * Stays at zero until load applies an entry.
   */
  protected int textSize;

  protected int fontStyle;

  protected int ascentScale;

  protected int descentScale;

  protected int spacing;

  protected int leadingScale;

  protected int[] runData;

  protected int runCount;

  protected int[] runColors;

  private int colorRunCount;

  protected int textWidth;

  protected int textHeight;
}
