/*
 * Two-state button drawn as one of two sprites. A tap that starts and ends inside it, key 7, or
 * any event passed to onEvent flips the state. setChecked dispatches 1 or 0 only when the state
 * actually changes, and setImages must be called before draw or measure.
 */
package mojo.widget;

import mojo.Rect;
import mojo.Sprite;

public final class ToggleButton extends Widget {

   private Sprite checkedImage;

   private Sprite uncheckedImage;

   private boolean checked;

   public ToggleButton() {
      makeInteractive();
   }

   @Override
   public final void draw() {
      int x, y;
      x = this.x + offsetX;
      y = this.y + offsetY;

      boolean toggle;
      toggle = checked;

      Sprite anim;
      anim = toggle ?
         checkedImage : uncheckedImage;

      anim.drawAt(x, y, 0);
   }

   @Override
   public final void onPointerUp(int nx, int ny) {
      boolean focus;
      focus = pending;

      // A press counts only if onPointerDown armed it, and it disarms either way. A release outside
      // the bounds doesn't toggle.
      if (!focus) return;
      pending = false;

      if (!contains(nx, ny)) return;

      boolean current;
      current = checked;
      setChecked(!current);
   }

   @Override
   public final void onEvent(int type, Object o, Object o2) {
      boolean stat;

      // Every event type toggles; the type and both arguments are ignored.
      stat = checked;
      setChecked(!stat);
   }

   public final void setImages(Sprite checked, Sprite unchecked) {
      this.checkedImage = checked;
      this.uncheckedImage = unchecked;
   }

   @Override
   public final void measure(Rect out, int ws, int hs) {
      // The size comes from the checked sprite alone.
      int w, h;
      w = checkedImage.getWidth();
      h = checkedImage.getHeight();

      out.left = w;
      out.top = h;
   }

   public final void setChecked(boolean to) {
      boolean from;
      from = this.checked;
      
      if (from == to) return;
      
      this.checked = to;
      this.dispatch(this.checked ? 1 : 0, null);
   }

   @Override
   public void citrus() {}

   @Override
   public final void onKey(int k) {
      if (k == 7) {
         boolean st;
         st = checked;
         setChecked(!st);
      }
   }
}
