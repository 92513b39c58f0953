/*
 * Draws a sprite next to another widget, positioned by one of six alignments around that widget's
 * bounds. attach must run before draw, because draw reads the anchor and sprite it stores. Drawing
 * is skipped when the static enabled switch is off or the anchor is detached or disabled.
 */
package app.game;

import mojo.Rect;
import mojo.Sprite;
import mojo.widget.Widget;

public final class AnchoredWidget extends mojo.widget.Widget {
   public static boolean enabled;
   private int alignment;
   private int offset;
   private Widget anchor;
   private Sprite sprite;
   private int padding;
   
   @Override
   public void citrus() {
   }
   
   public final void attach(Widget w, int bottomPadding, int align, Sprite sprite) {
      this.anchor = w;
      // The horizontal offset is always 24 and cannot be set by the caller; padding only moves the
      // sprite vertically.
      this.offset = 24;
      this.padding = bottomPadding;
      this.alignment = align;
      this.sprite = sprite;
      
      sprite.setColor(0xffffffff);
   }
   
   @Override
   public final void measure(Rect rect, int x, int y) {
      // Only left and top are written; the rest of rect is left as it was.
      rect.left = 0;
      rect.top = 0;
   }

   @Override
   public final void draw() {
      if (!enabled) {
         return;
      }
      if (!anchor.hasParent() || !anchor.isEnabled()) {
         return;
      }
      final Rect bounds = anchor.getBounds();
      final int w = sprite.getWidth();
      final int h = sprite.getHeight();
      
      int x;
      int y;
      
      // Place the sprite around the anchor's bounds according to the alignment
      switch (alignment) {
      case 0:
         x = bounds.left + this.offset;
         y = bounds.top - h - padding;
         break;
      case 1:
         x = bounds.left + bounds.right - this.offset - w;
         y = bounds.top - h - padding;
         break;
      case 2:
         x = bounds.left - this.offset - w;
         y = bounds.top + bounds.bottom - h - padding;
         break;
      case 3:
         x = bounds.left + bounds.right + this.offset;
         y = bounds.top + bounds.bottom - h - padding;
         break;
      case 4:
         x = bounds.left + bounds.right - this.offset - w;
         y = bounds.top + bounds.bottom + padding;
         break;
      case 5:
         x = bounds.left + this.offset;
         y = bounds.top + bounds.bottom + padding;
         break;
      default:
         // An alignment outside 0 to 5 draws at the origin.
         x = y = 0;
      }
      
      // The sprite is dimmed to half-gray while the anchor is not interactive.
      final int color = (anchor.isInteractive()) ? 0xffffffff : 0x80808080;
      sprite.setColor(color);
      sprite.drawAt(x, y, 0);
   }
   
}
