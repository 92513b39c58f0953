/*
 * Mutable integer rectangle whose four edges are set together and compared by value.
 */
package mojo;

public final class Rect extends Translatable {
  public int left;
  public int top;
  public int right;
  public int bottom;

  public final void set(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public void citrus() {
  }

  public final boolean equals(Object other) {
    if (!(other instanceof Rect)) {
      return false;
    } else {
      Rect rect = (Rect) other;
      // The non-short-circuit operators evaluate every edge comparison, but the result is the
      // same: the same object, or all four edges equal.
      return rect == this |
          left == rect.left &
              top == rect.top &
              right == rect.right &
              bottom == rect.bottom;
    }
  }
}
