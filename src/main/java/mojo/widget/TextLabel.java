/*
 * Shows a string, wrapped or not, through a LayoutBuilder obtained from its font. Changes to text,
 * font or wrapping only mark the label dirty. draw then queues the label with AppContext instead
 * of drawing, and run() later lays the text out at the current width, so the text appears on a
 * later draw. measure keeps a cached size, which setText, setWrapped and invalidate reset by
 * setting cachedWidth to 0x7fffffff.
 */
package mojo.widget;

import mojo.AppContext;
import mojo.DrawHelper;
import mojo.Font;
import mojo.LayoutBuilder;
import mojo.Rect;

public final class TextLabel extends Widget {

   private boolean wrapped;

   public int alignFlags;

   private String text;

   private Font font;

   private LayoutBuilder renderer;

   public int tint = -1;

   private int[] charWidths;

   private int backgroundColor;

   private int cachedWidth, cachedHeight;

   private boolean dirty = true;

   private void setFont(Font to) {
      if (font == to) return;
 
      font = to;
      // Dropping the renderer makes the next render ask the new font for one.
      renderer = null;
      dirty = true;
   }

   /**
    * Lays the text out when dirty and returns whether it did; resolveW is the wrap width.
    */
   private boolean render(int resolveW) {
      if (!dirty) return false;
      dirty = false;

      if (renderer == null) {
         renderer = font.getGlyphs();
         renderer.setColors(charWidths);
      }

      if (wrapped) {
      	// Wrapped text is broken to resolveW first; other text is laid out unwrapped.
      	String text = font.wrapText(resolveW, this.text);
         renderer.layout(text, alignFlags);
      } else {
      	renderer.layout(text, alignFlags);
      }
      
      return true;
   }

   @Override
   public final void draw() {
      // A dirty label draws nothing this time, background included, until run() has rendered it.
      if (dirty) {
         AppContext.enqueueTask(this);
         return;
      }

      int xoff, yoff; 
      xoff = x + offsetX;
      yoff = y + offsetY;

      int hzone, vzone;
      hzone = width;
      vzone = height;

      // A backgroundColor of 0 means no background.
      if (backgroundColor != 0) {
         DrawHelper.fillRect(backgroundColor, xoff, yoff, hzone, vzone);
      }

      int flags;
      flags = alignFlags;

      int pf; 
      pf = 0;

      int bx, by; 
      // Left and top anchors sit inside the margins, while centring ignores margins. Right or
      // bottom alignment subtracts marginRight or marginBottom, so width 120 with marginRight 4
      // anchors at xoff + 116.
      bx = style.marginLeft + xoff;
      by = style.marginTop + yoff;

      if ((flags & 0x10) != 0) {
         bx = xoff + (hzone >> 1);
         pf |= 0x10;
      } else if ((flags & 2) != 0) {
         bx = xoff + hzone - style.marginRight;
         pf |= 2;
      }
      
      flags = alignFlags;
      if ((flags & 0x20) != 0) {
         by = yoff + (vzone >> 1);
         pf |= 0x20;
      } else if ((flags & 8) != 0) {
         by = yoff + vzone - style.marginBottom;
         pf |= 8;
      }

      LayoutBuilder lb;
      lb = renderer;
      
      lb.setColor(tint);

      lb.drawAt(bx, by, pf);
   }

   public final void setTextWithFont(String text, Font f) {
      setFont(f);
      setText(text);
   }

   @Override
   public final void measure(Rect out, int wSpec, int hSpec) {
      // A spec at least as wide as the cache reuses it. A narrower one remeasures, wrapping
      // the text of a wrapped label to the spec, and marks dirty so the next render relays out.
      if (wSpec >= this.cachedWidth) {
         wSpec = this.cachedWidth;
      } else {
         String shown;
         
         if (wrapped) {
         	 shown = font.wrapText(wSpec, this.text);
         } else {
         	 shown = this.text;
         }

         Rect rect;
         rect = font.getStringSize(shown);

         int w, h;
         w = rect.right;
         h = rect.bottom;

         this.cachedWidth = w;
         this.cachedHeight = h;

         this.dirty = true;

         wSpec = this.cachedWidth;
      }

      out.left = wSpec;
      out.top = this.cachedHeight;
   }

   @Override
   public void citrus() {}

   @Override
   public final void invalidate() {
      int w;
      w = this.width;

      render(w);
      // Laying out first and then resetting the cache makes the next measure compute a fresh size.
      this.cachedWidth = 0x7fffffff;
   }

   @Override
   public final void release() {
      // The renderer reference is kept, so the next render lays out into the same object.
      if (renderer != null) {
         renderer.release();
         dirty = true;
      }
   }

   public final void setWrapped() {
      if(wrapped) return;
      wrapped = true;
      cachedWidth = 0x7fffffff;
      dirty = true;
   }

   public final void setText(String to) {
      String from;
      from = this.text;

      // Equal text leaves the layout and the cache untouched.
      if (AppContext.equalsSafe(from, to)) return;

      text = to;
      cachedWidth = 0x7fffffff;
      dirty = true;
   }

   @Override
   public final void run() {
      render(width);
   }
}
