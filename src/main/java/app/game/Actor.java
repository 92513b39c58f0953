package app.game;

import mojo.Element;
import mojo.Polygon;

/**
 * Base for pooled game objects. Subclasses supply newInstance, obtain, recycle and copyTo.
 */
public class Actor extends Element {
  int right;
  int bottom;
  Actor nextFree;
  int left;
  int top;
  int active;
  int gridSlot;
  int pairStamp;
  int flags;
  int gridLevel;
  /**
   * Shared scratch output, so a value must be read before the next call that writes it.
   */
  static final int[] tmpOut;
  
  
  static {
    tmpOut = new int[2];
  }
  
  
  public void rescale(int prevWidth, int prevHeight, int w, int h) {
    
  }

  public void onEnter() {

  }

  public void onReset() {

  }
  
  @Override
  public void citrus() {
    
  }

  /**
   * Only flags carry over; the per-instance bounds and state are cleared. Subclasses call this
   * first and then copy their own fields.
   */
  protected void copyTo(Actor obj) {
    obj.flags = this.flags;
    obj.left = 0;
    obj.top = 0;
    obj.right = 0;
    obj.bottom = 0;
    obj.active = 0;
    obj.gridSlot = 0;
    obj.clearListeners();
  }

  protected Actor newInstance() {
    return null;
  }

  public void onTick() {

  }

  protected void recycle() {

  }

  public Actor obtain() {
    return null;
  }

  public void onDraw() {

  }

  /** Sets the low 16 bits of the flags to {@code low} and the high bits to {@code high}. */
  public final void setFlags(int low, int high) {
    // Bits of high above 16 are lost in the shift.
    flags = low | high << 16;
  }
  
  /**
   * value must fit in 16 bits, or it spills into the high half.
   */
  public final void setType(int value) {
    flags &= ~0xffff;
    flags |= value;
  }
  
  public final boolean isActive() {
    return active != 0;
  }

  public final void setSpecialFlag() {
    // The type in the low 16 bits is kept, and the high half becomes 0x10.
    flags &= 0xFFFF;
    flags |= 0x100000;
  }
  
  public Polygon getHitShape() {
    return null;
  }
  
}
