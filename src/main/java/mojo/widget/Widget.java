/*
 * Base for every widget: it holds bounds as shorts, the parent link, a layout style and a tag, and
 * turns pointer and key input into dispatch calls on the inherited EventSource. onPointerDown arms
 * a press when the widget is interactive, and the matching onPointerUp fires it if it ends inside
 * the bounds. Drawing helpers add the static offsetX and offsetY to every coordinate. Subclasses
 * override draw, measure and the input hooks, whose defaults do nothing.
 */
package mojo.widget;

import mojo.DrawHelper;
import mojo.EventSource;
import mojo.Rect;

public class Widget extends EventSource {

   /**
    * Returned by getBounds and overwritten by each call on any widget.
    */
   private final static Rect tmpBounds = new Rect();

   /**
    * Static, so one pair of drawing offsets applies to every widget at once.
    */
   protected static int offsetX, offsetY;

   protected boolean interactive;
   protected boolean pending;
   protected boolean enabled = true;

   protected int tag;

   protected Container parent;

   protected short x, y, width, height;

   Widget next;

   protected LayoutParams style = LayoutParams.TOP_LEFT;

   public static void fillRect(int color, int x, int y, int w, int h) {
      x += offsetX;
      y += offsetY;
      DrawHelper.fillRect(color, x, y, w, h);
   }
   
   public static void drawRect(int color, int x, int y, int x2, int y2) {
      x += offsetX;
      y += offsetY;
      x2 += offsetX;
      y2 += offsetY;
      DrawHelper.drawRect(color, x, y, x2, y2);
   }

   // bits at 31 and above count as unset
   public static boolean hasBit(int bit, int bitMask) {
      // With bit 7 and mask 128, 1 << 7 matches and the result is true.
      return bit < 31 && (bit = 1 << bit & bitMask) != 0;
   }

   public void draw() {}

   public void onChar(char c) {}

   public void onKeyUp(int keyCode) {}

   /**
    * pending is set by onPointerDown only once interactive, and is cleared by any release. The tag is
    * dispatched only when the press ends inside the bounds.
    */
   public void onPointerUp(int nx, int ny) {
      if (!pending) return;
      pending = false;

      if (!contains(nx, ny)) return;

      int tag;
      tag = this.tag;
      dispatch(tag, null);
   }

   public void setBounds(int x, int y, int w, int h) {
      this.x = (short) x;
      this.y = (short) y;
      this.width = (short) w;
      // Values are stored as shorts, so numbers outside -32768 to 32767 wrap; invalidate runs
      // after every bounds change.
      this.height = (short) h;

      invalidate();
   }

   public void measure(Rect out, int wSpec, int hSpec) {}

   public final void setParent(Container to) {
      this.parent = to;
   }

   public final void setStyle(LayoutParams to) {
      this.style = to;
   }

   protected Widget childAt(int x, int y) {
      return this;
   }

   public void onPointerDown(int nx, int ny) {
      pending = interactive;
   }

   public boolean acceptsKey(int k) {
      // For codes 0 to 30 only 7 is accepted, since 128 has only bit 7 set.
      return hasBit(k, 128);
   }

   @Override
   public void citrus() {}

   public void invalidate() {}

   public void onKey(int key) {
      if (key == 7) {
         int tag;
         tag = this.tag;
         dispatch(tag, null);
      }
   }

   public void onPointerMove(int nx, int ny) {}

   public void update() {}

   public final void setTag(int tag) {
      this.tag = tag;
   }

   public final boolean contains(int nx, int ny) {
      short xoff, yoff;
      xoff = x;
      yoff = y;

      boolean in;

      // The bounds are half-open: with x 10 and width 20, 10 to 29 are inside and 30 is not.
      if (nx >= xoff) {
         int xlimit;
         xlimit = xoff + width;

         if (nx < xlimit) {
            if (ny >= yoff) {
               int ylimit;
               ylimit = yoff + height;

               if (ny < ylimit) in = true;
               else in = false;
            } else in = false;
         } else in = false;
      } else in = false;

      return in;
   }

   public final int getTag() {
      return tag;
   }

   public final boolean hasParent() {
      return parent != null;
   }

   public final Widget getRoot() {
      Widget walker = this;

      Widget walker2;
      walker2 = walker.parent;

      // Follows parent links to the topmost widget, which is this one when there is no parent.
      while (walker2 != null) {
         walker = walker2;
         walker2 = walker.parent;
      }

      return walker;
   }

   public final Container getParent() {
      return this.parent;
   }

   public final LayoutParams getStyle() {
      return style;
   }

   public final boolean isEnabled() {
      return enabled;
   }

   public final boolean isRooted() {
      Widget walker;
      walker = this;

      Widget walker2;
      walker2 = walker.parent;

      while (walker2 != null) {
         walker = walker2;
         walker2 = walker.parent;
      }

      // Only a tree whose top widget is a Screen counts as rooted.
      return walker instanceof Screen;
   }

   public final boolean isInteractive() {
      return interactive;
   }

   /**
    * Setting interactive lets onPointerDown arm presses.
    */
   public final void makeInteractive() {
      interactive = true;
   }

   public final Rect getBounds() {
      Rect out;
      out = tmpBounds;

      out.set(x, y, width, height);
      return out;
   }
}
