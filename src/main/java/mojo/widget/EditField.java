/*
 * Single-line text entry: typed characters go into a GapBuffer at the cursor, and the text is
 * copied into a shared TextAppender, laid out by a LayoutBuilder taken from the font, and drawn
 * with a blinking cursor bar. Edits only mark the field dirty. refresh() then does the layout and
 * cursor measuring, and it runs at the end of most input paths and from draw, measure and
 * invalidate. font must be set before the first of these calls, since refresh() reads it to create
 * the canvas and to measure the cursor. Enter and the confirm key dispatch event 0.
 */
package mojo.widget;

import mojo.Font;
import mojo.LayoutBuilder;
import mojo.Rect;
import mojo.TextAppender;
import mojo.codec.GapBuffer;

public final class EditField extends Widget {

   /**
    * Shared by every EditField; each use resets length to 0 before writing, so its content lasts
    * only until the next refresh or updateCursor.
    */
   private static TextAppender scratch = new TextAppender();

   public int color = -1;

   private int alignFlags;

   public Font font;

   public LayoutBuilder canvas;

   public GapBuffer buffer;

   /**
    * cursor is an index into the text, from 0 to length; length counts the characters held in
    * buffer.
    */
   public int cursor, length;

   public int maxLength = Integer.MAX_VALUE;

   // makes refresh() rebuild the text layout when set
   public boolean dirty = true;

   // text width up to the cursor index
   private int cursorX;

   /**
    * Counts draw calls and drives the cursor blink.
    */
   private int blinkTick;

   public EditField() {
      makeInteractive();
      setStyle(LayoutParams.FILL);
      buffer = new GapBuffer();
   }

   private static boolean isNewline(char c) {
      return c == '\n';
   }

   /**
    * Copies the first length characters out of the buffer, lays them out with the current align
    * flags and measures the cursor offset; it returns at once when nothing has changed.
    */
   private void refresh() {
      if (!dirty) return;
      dirty = false;

      // The canvas is fetched from the font once and reused by every later layout.
      if (canvas == null) {
         canvas = font.getGlyphs();
      }

      scratch.length = 0;
      buffer.writeTo(scratch, length);

      canvas.layout(scratch, alignFlags);

      cursorX = font.measureWidth(scratch, cursor);
   }

   /**
    * Recomputes only the cursor offset, for cursor moves that leave the text and its layout
    * unchanged.
    */
   private void updateCursor() {
      scratch.length = 0;
      buffer.writeTo(scratch, length);

      cursorX = font.measureWidth(scratch, cursor);
   }

   @Override
   public final void draw() {
      refresh();

      int pf, xoff, yoff;
      xoff = x + offsetX;
      yoff = y + offsetY;

      int hzone, vzone; 
      hzone = width;
      vzone = height;

      // aligned text position; the cursor stays relative to xoff/yoff
      int tx, ty;
      tx = xoff;
      ty = yoff;

      int flags;
      flags = alignFlags;

      // 0x10 centres and 2 right-aligns horizontally, and pf passes the same anchor to drawAt.
      // With width 100, centring puts tx at xoff + 50.
      if ((flags & 0x10) != 0) {
         tx += hzone >> 1;
         pf = 0x10;
      } else if ((flags & 2) != 0) {
         tx += hzone;
         pf = 2;
      } else {
         pf = 0;
      }

      flags = alignFlags;
      if ((flags & 0x20) != 0) {
         ty += vzone >> 1;
         pf |= 0x20;
      } else if ((flags & 8) != 0) {
         ty += vzone;
         pf |= 8;
      }

      LayoutBuilder glyphs;
      glyphs = canvas;

      glyphs.setColor(color);
      glyphs.drawAt(tx, ty, pf);

      int color;
      color = this.color;

      int xpos, ypos, tick;
      xpos = xoff + cursorX;
      ypos = yoff;
      tick = ++blinkTick;

      // Bit 4 of the tick is set for ticks 16 to 31 of every 32 draws, so the 2-pixel bar shows
      // for half of each cycle.
      if ((tick & 16) != 0) {
         fillRect(color, xpos, ypos, 2, vzone);
      }
   }

   @Override
   public final void onChar(char c) {
      // CR
      if (c == 13) {
         // Enter sends event 0 to listeners without changing the text or refreshing.
         dispatch(0, null);
         return;
      } else if (c < 32) {
         return;
      }

      // key insertion
      if (length < maxLength) {
         boolean isAlphaNum;
         isAlphaNum =
           (c >= 'a' && c <= 'z')
            || (c >= 'A' && c <= 'Z')
             || (c >= '0' && c <= '9')
         ;

         // Only letters, digits, space and the characters . , * + - are inserted. Other printable
         // characters are dropped, and so is everything once length reaches maxLength.
         if (isAlphaNum || " .,*+-".indexOf(c) != -1) {
            GapBuffer buf;
            buf = buffer;

            int pos;
            pos = cursor;

            // move the gap to the cursor, write into it, regrow once it is full
            if (pos != buf.gapStart) {
               buf.moveGap(pos);
            }
            buf.buffer[pos] = c;
            buf.gapStart++;
            if (buf.gapStart == buf.gapEnd) {
               buf.moveGap(buf.gapStart);
            }

            cursor++;
            length++;
            dirty = true;
         }
      }

      refresh();
   }

   @Override
   public final void measure(Rect out, int wspec, int hspec) {
      // Reports the laid-out text width and one font line height in out.left and out.top; both
      // specs are ignored.
      refresh();

      int w;
      w = canvas.getWidth();

      int h;
      h = font.getLineHeight();

      out.left = w;
      out.top = h;
   }

   public final String getText() {
      int len;
      len = length;

      GapBuffer buf;
      buf = buffer;

      // Returns the first length characters of the buffer.
      return buf.substring(len);
   }

   @Override
   public final boolean acceptsKey(int k) {
      // Claims every key code, so onKey also receives codes its switch ignores.
      return true;
   }

   @Override
   public void citrus() {}

   @Override
   public final void invalidate() {
      refresh();
   }

   @Override
   public final void onKey(int k) {
      boolean affect;
      int curs;

      switch (k) {
         // back to the previous newline
         case 3: {
            // Steps left one character at a time and stops at index 0 or on the first newline
            // found, leaving the cursor on that newline.
            do {
               curs = cursor;
               if (curs <= 0) break;

               GapBuffer buf;
               buf = buffer;

               curs--;
               cursor = curs;

               char c;
               c = buf.charAt(curs);

               if (isNewline(c)) break;
               
               curs = cursor;
            } while (true);
   
            updateCursor();
            refresh();
         } break;

         // forward to the next newline
         case 4: {
            int limit;
            limit = length;

            GapBuffer buf;
            buf = buffer;

            // Moves right until the cursor reaches length or sits on a newline; the newline itself
            // is not passed.
            do {
                curs = cursor;
                if (curs >= limit) break;

                curs = cursor;
                char c;
                c = buf.charAt(curs);

                if (isNewline(c)) break;
                
                cursor++;
            } while (true);

            updateCursor();
            refresh();
         } break;

         // one step left
         case 5: {
            curs = cursor;
            if (curs > 0) {
               cursor = curs - 1;
            }

            updateCursor();
            refresh();
         } break;

         // one step right
         case 6: {
            curs = cursor;
            if (curs < length) {
               cursor = curs + 1;
            }

            updateCursor();
            refresh();
         } break;

         // DELETE
         case 0x1007f: {
            curs = cursor;

            // Starting from the current dirty flag keeps an earlier pending rebuild when there is
            // nothing at the cursor to delete.
            affect = dirty;
            if (curs < length) {
               buffer.deleteAt(curs);
               length--;
               affect = true;
            }
            
            dirty = affect;

            refresh();
         } break;

         // BACKSPACE
         case 0x10008: {
            affect = dirty;

            // Removes the character before the cursor and moves the cursor back onto its index; at
            // index 0 nothing changes.
            if (length > 0 && cursor > 0) {
                buffer.deleteAt(--cursor);
                length--;
                affect = true;
            }

            dirty = affect;

            refresh();
         } break;

         // confirm
         case 7: {
            dispatch(0, null);
            refresh();
         } break;

         default:
            refresh();
            break;
      }
   }
}
