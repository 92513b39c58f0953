/*
 * Chooses a scaled output size for a source size and scale from a table of size rules. setTable
 * installs the rules. fit picks the first matching row, derives a target, and bounds it with
 * either the width or the height leading. It may snap the width to a multiple of 16, then stores
 * the result for the getters.
 */
package mojo;

import mojo.codec.RandomUtil;

final class ResolutionPicker {
  protected short[] table;
  protected int origWidth;
  protected int origHeight;
  protected float scale;
  protected int outWidth;
  protected int outHeight;
  protected boolean allowUpscale;
  protected boolean locked;

  public final int getOutWidth() {
    return outWidth;
  }

  public final void setTable(short[] table) {
    this.table = table;
    allowUpscale = false;
    locked = false;
  }

  // Table rows are 7 shorts: diagonal threshold (tenths), minimum scale, reference scale,
  // min width, min height, max width, max height.
  public final boolean fit(int srcWidth, int srcHeight, float scale) {
    origWidth = srcWidth;
    origHeight = srcHeight;
    this.scale = scale;
    // Outputs start as the source size, so the getters return it whenever fit returns false.
    outWidth = srcWidth;
    outHeight = srcHeight;

    int index = -1;
    if (table != null) {
      // The first row whose threshold and minimum scale are both met wins. For example, 1920x1080
      // at scale 3 has a diagonal of about 2203 / 3 = 734, so a row needs a threshold of at most
      // 7343.
      float diagonal = (float) Math.sqrt(srcWidth * srcWidth + srcHeight * srcHeight) / scale;
      int rows = table.length / 7;
      int i = 0;
      while (i < rows) {
        int off = i * 7;
        float threshold = table[off + 0] / 10f;
        float scaleLimit = table[off + 1];
        if (diagonal < threshold || scale < scaleLimit) {
          i++;
          continue;
        }
        index = i;
        break;
      }
    }
    if (index == -1) {
      return false;
    }

    int off = index * 7;
    int refWidth = table[off + 2];
    int minW = table[off + 3];
    int minH = table[off + 4];
    int maxW = table[off + 5];
    int maxH = table[off + 6];
    // A stored maximum of 0 means no bound.
    if (maxW == 0) maxW = 32767;
    if (maxH == 0) maxH = 32767;

    int targetW = this.origWidth;
    int targetH = this.origHeight;

    // Rescales only when refWidth / scale is at least 10% away from 1; for example, refWidth 2 at
    // scale 3 turns 1920x1080 into 1280x720.
    if (refWidth != 0 && Math.abs((float) refWidth / this.scale - 1f) >= 0.1f) {
      targetW = (int) Math.floor(this.origWidth * (float) refWidth / this.scale + 0.5f);
      targetH = (int) Math.floor(this.origHeight * (float) refWidth / this.scale + 0.5f);
    }

    // Both candidates keep the source aspect ratio: one takes clampOffset's width and derives the
    // height, the other takes clampOffset's height and derives the width.
    int widthClamped = RandomUtil.clampOffset(targetW, minW, maxW);
    int corrH = (int) Math.floor((float) widthClamped * this.origHeight / this.origWidth + 0.5f);

    int heightClamped = RandomUtil.clampOffset(targetH, minH, maxH);
    int corrW = (int) Math.floor((float) heightClamped * this.origWidth / this.origHeight + 0.5f);

    boolean widthOk = corrH >= minH && corrH <= maxH;
    boolean heightOk = corrW >= minW && corrW <= maxW;

    if (!widthOk && !heightOk) {
      return false;
    }

    boolean chooseH;
    if (widthOk && !heightOk) {
      chooseH = true;
    } else if (!widthOk && heightOk) {
      chooseH = false;
    } else {
      int dH = Math.min(Math.abs(widthClamped - targetW), Math.abs(corrH - targetH));
      int dW = Math.min(Math.abs(corrW - targetW), Math.abs(heightClamped - targetH));
      // When both candidates fit bounds, the one with the smaller deviation from the target wins,
      // and ties go to the width-led one.
      chooseH = dH <= dW;
    }

    int finalW = chooseH ? widthClamped : corrW;
    int finalH = chooseH ? corrH : heightClamped;

    // A width change of 10% or more, in whole percent, rounds the width up to a multiple of 16
    // (1000 becomes 1008), kept only if both dimensions stay in bounds.
    if (Math.abs(finalW * 100 / this.origWidth - 100) >= 10) {
      int snapped = (finalW + 15) & 0xFFFFFFF0;
      int snappedH = (int) Math.floor((float) snapped * this.origHeight / this.origWidth + 0.5f);
      if (snapped >= minW && snapped <= maxW && snappedH >= minH && snappedH <= maxH) {
        finalW = snapped;
        finalH = snappedH;
      }
    }

    int packed = finalW | finalH << 16;
    if (packed == 0) {
      return false;
    }
    int invW = packed & 0xFFFF;
    int invH = packed >> 16;
    if (invW == srcWidth && invH == srcHeight) {
      return false;
    }
    // An unchanged size, or a larger dimension when allowUpscale is false, counts as no fit.
    if (!allowUpscale && (invW > srcWidth || invH > srcHeight)) {
      return false;
    }
    outWidth = invW;
    outHeight = invH;
    return true;
  }

  public final int getOutHeight() {
    return outHeight;
  }

  public void citrus() {
  }
}
