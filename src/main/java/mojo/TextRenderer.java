/*
 * The Android implementation of TextMeasurer, which draws laid-out text with a Paint onto a Bitmap
 * and uploads it as an OpenGL texture. The Paint and its metrics are created lazily by the first
 * metric or measuring call. drawLines measures the text and sizes the bitmap. It then draws each
 * colour run line by line, with colours taken from the builder's table, uploads the bitmap, and
 * hands the texture to the builder's sprite.
 */
package mojo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import mojo.codec.RandomUtil;

public final class TextRenderer extends TextMeasurer {

  /**
   * Runs once, with paint as the done flag. Scales are percentages: ascent -20 with ascentScale 100
   * gives a = 20, and lineHeight 30 with leadingScale 50 gives lineSpacing 15.
   */
  private void initMetrics() {
    if (paint != null)
      return;
    paint = createPaint();
    final int a = (int) Math.ceil(-paint.ascent() * ascentScale / 100f);
    final int d = (int) Math.ceil(paint.descent() * descentScale / 100f);
    baseline = a;
    lineHeight = a + d + spacing;
    lineSpacing = lineHeight * leadingScale / 100;
  }

  private Paint createPaint() {
    int style;
    // Style 1 is bold, style 2 is italic, and any other value is normal.
    switch (fontStyle) {
      case 1:
        style = Typeface.BOLD;
        break;
      case 2:
        style = Typeface.ITALIC;
        break;
      default:
        style = Typeface.NORMAL;
        break;
    }
    final Typeface typeface = Typeface.create(Typeface.SANS_SERIF, style);
    final Paint paint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG
        | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    paint.setTypeface(typeface);
    paint.setTextSize(textSize);
    // The colour is replaced for each run in drawLines.
    paint.setColor(0xffffffff);
    return paint;
  }

  @Override
  public int getLineHeight() {
    initMetrics();
    return lineHeight;
  }

  @Override
  public int getDescent() {
    initMetrics();
    // Spacing is reported as the descent, and measureLines subtracts it once from the total
    // height.
    return spacing;
  }

  @Override
  public int getLeading() {
    initMetrics();
    return lineSpacing;
  }

  @Override
  public int measureChars(final char[] chars, final int start, final int count) {
    initMetrics();
    // Rounds the fractional width up to whole pixels.
    return (int) Math.ceil(paint.measureText(chars, start, count));
  }

  @Override
  protected void drawLines(final TextBuilder sb, final char[] chars, final int length,
      final int flags) {
    initMetrics();
    measureLines(sb, chars, length);
    final int lineCount = runCount;
    final int textWidth = this.textWidth;
    final int textHeight = this.textHeight;
    // A zero width produces no texture. The builder's width stays 0 from layout, so nothing is
    // drawn.
    if (textWidth == 0)
      return;
    final int w, h;
    final int surfaceW, surfaceH;
    // With NPOT support the texture matches the text exactly. Otherwise w and h come from
    // RandomUtil.nextPowerOfTwo, and the bitmap is one pixel larger than the text but no larger
    // than w or h.
    if (Renderer.isNpotSupported()) {
      surfaceW = w = textWidth;
      surfaceH = h = textHeight;
    } else {
      w = RandomUtil.nextPowerOfTwo(textWidth);
      h = RandomUtil.nextPowerOfTwo(textHeight);
      surfaceW = Math.min(textWidth + 1, w);
      surfaceH = Math.min(textHeight + 1, h);
    }
    final Bitmap bitmap = Bitmap.createBitmap(surfaceW, surfaceH, Bitmap.Config.ARGB_8888);
    // drawText takes y as the baseline, so the first line starts one ascent down.
    int y = baseline;
    final Canvas canvas = new Canvas(bitmap);
    final int[] runData = this.runData;
    final int[] runColors = this.runColors;
    final Paint paint = this.paint;
    final int[] colors = sb.colors;
    // Position in runColors, carried across lines because the colour runs are stored in line
    // order.
    int ric = 0;
    for (int ri = 0, rp = 0; ri < lineCount;) {
      ri += 1;
      // skip the line's start and end indices
      rp += 2;
      final int width = runData[rp++];
      final int segments = runData[rp++];
      if (width == 0) {
        y += lineSpacing;
        continue;
      }
      // 0x10 centres the line, otherwise 0x02 aligns it right
      int x = 0;
      if ((flags & 0x12) != 0) {
        if ((flags & 0x10) != 0)
          x = (textWidth - width) >> 1;
        else
          x = textWidth - width;
      }
      for (int j = 0, k = ric; j < segments; ++j) {
        final int offset = runColors[k++];
        final int end = runColors[k++];
        final int segmentWidth = runColors[k++];
        int color = runColors[k++];
        // Without a colour table every run is white. With one, the stored index picks the ARGB
        // value.
        if (colors == null)
          color = 0xffffffff;
        else
          color = colors[color];
        ric = k;
        paint.setColor(color);
        canvas.drawText(chars, offset, end - offset, x, y, paint);
        x += segmentWidth;
      }
      y += lineHeight;
    }
    final Texture texture = Renderer.createTexture(w, h, 4);
    texture.bind();
    // The bitmap is copied into the texture's top-left corner at mip level 0.
    GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
    Texture.unbind();
    // The sprite is sized to the text, not to the padded texture.
    sb.width = textWidth;
    sb.height = textHeight;
    sb.buffer.reset(textWidth, textHeight, texture);
  }

  private Paint paint;

  private int lineHeight;

  private int baseline;

  private int lineSpacing;
}
