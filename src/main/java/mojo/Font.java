/*
 * Base for fonts: subclasses supply glyph metrics through measureChars, getLineHeight, getDescent
 * and getLeading, and this code builds width measurement, multi-line sizing and word wrapping on
 * top of them. loadFonts fills the static table that getFont indexes. It first creates every font
 * from a type code through Game.createScreen. It then reads a shared int array into the reader's
 * bit state, and only after that lets each font load its own data, in table order. The
 * TextAppender and Rect that carry results are static and reused, so a returned buffer or size is
 * overwritten by the next call.
 */
package mojo;

public abstract class Font extends Element {
   static Model defaultFont;
   private static Font[] fonts;
   protected static final Rect sizeBuffer = new Rect();
   private static final TextAppender textBuffer = new TextAppender(128);
   /**
    * Position of this font in the static table, set by loadFonts.
    */
   public int index;
   /**
    * Characters at or above this code point, and also at or above 0x200, end a word before
    * themselves in wrapText unless they are in the attached list.
    */
   protected int breakEachCharFrom = 512;

   public static Font getFont(int index) {
      return fonts[index];
   }

   /**
    * Returns the index of the first '\n' in [start, end), or end if there is none; for "ab\ncd"
    * from 0 to 5 it returns 2.
    */
   static int indexOfNewline(char[] chars, int start, int end) {
      int pos = start;

      char ch;
      do {
         if(pos >= end) {
            return end;
         }

         ch = chars[pos];
         ++pos;
      } while(ch != 10);

      return pos - 1;
   }

   static TextAppender toBuffer(String text) {
      // Resets the shared buffer instead of allocating, so its contents last only until the next
      // user of textBuffer, wrapText included.
      TextAppender buffer = textBuffer;
      buffer.length = 0;
      buffer.appendObject(text);
      return buffer;
   }

   public static void loadFonts() {
      defaultFont = Model.findByName("font");
      // The model named font is optional; when it is absent, defaultFont stays null.
      if(defaultFont != null) {
         defaultFont.loadAll();
      }

      BinaryReader reader = AppContext.loadAsset("fonts");
      int count = reader.readShort();
      fonts = new Font[count];
      Game game = Game.instance;

      int i;
      for(i = 0; i < count; ++i) {
         int type = reader.readShort();
         fonts[i] = (Font)game.createScreen(type);
      }

      // Rewinds bit reading and installs a new word array, which the font loaders below read from.
      reader.bitPos = 0;
      reader.bitWords = reader.readIntArray();

      for(i = 0; i < count; ++i) {
         Font font = fonts[i];
         font.index = i;
         font.load(reader);
      }

      reader.release();
   }

   public abstract int getLineHeight();

   public final int measureWidth(TextAppender buffer, int length) {
      return this.measureChars(buffer.chars, 0, length);
   }

   public abstract int measureChars(char[] chars, int start, int length);

   public final String wrapText(int width, String text) {
      int length = text.length();
      int end = length + 0;
      // Sized at twice the input because a break can insert a '\n' where the input had no
      // character, before a word that had no space in front of it.
      char[] out = new char[length * 2];
      int outPos = 0;
      int pos = 0;
      int lineStart = 0;
      boolean lineHasControl = false;

      while(true) {
         boolean precededBySpace = false;
         boolean wordHasControl = false;

         // copy leading whitespace; newlines and '\f' control pairs are kept
         while(pos < end) {
            char ch = text.charAt(pos);
            if(ch > ' ') {
               break;
            }

            // Any run of whitespace collapses to one space, and only if the run held a ' '; tabs
            // and other controls on their own are dropped.
            precededBySpace |= ch == ' ';
            ++pos;
            if(ch == '\n') {
               lineStart = outPos + 1;
               out[outPos] = '\n';
               outPos = lineStart;
            } else if(ch == '\f') {
               out[outPos++] = '\f';
               // The character after '\f' is copied along with it and is left out of width
               // measurement.
               out[outPos++] = text.charAt(pos);
               ++pos;
               wordHasControl = true;
            }
         }

         if(pos >= end) {
            break;
         }

         // The first character always belongs to the word; the scan stops at whitespace or at a
         // character that breaks on its own.
         int wordEnd = pos + 1;
         while(wordEnd < end) {
            char ch = text.charAt(wordEnd);
            if(ch == '\f') {
               wordEnd += 2;
               wordHasControl = true;
               continue;
            }

            // characters from this list stay attached to the preceding character
            if(ch <= ' ' || ch >= '\u0200' && ch >= this.breakEachCharFrom && "\u3001\u30fd\u30fe\u30fc\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005\u303b\u3002\u301c\u2014\u2026\u2025\u3033\u3034\u3035".indexOf(ch) == -1) {
               // With the default of 512, each unlisted character from 0x200 upward becomes a
               // one-character word that may start a new line.
               break;
            }

            ++wordEnd;
         }

         int wordStart;
         // A whitespace run becomes one space slot, and the word is copied right after that slot.
         if(precededBySpace) {
            wordStart = outPos + 1;
            out[outPos] = ' ';
         } else {
            wordStart = outPos;
         }

         text.getChars(pos, wordEnd, out, wordStart);
         int wordLength = wordEnd - pos;
         int wordOutEnd = wordStart + wordLength;
         int lineWidth;
         // Lines without '\f' pairs are measured directly in out, from lineStart through the end
         // of this word.
         if(!lineHasControl && !wordHasControl) {
            lineWidth = this.measureChars(out, lineStart, wordOutEnd - lineStart);
         } else {
            // measure the line without its '\f' control pairs
            int count = wordOutEnd - lineStart;
            TextAppender buffer = textBuffer;
            buffer.length = 0;
            buffer.setLength(count);
            char[] chars = buffer.chars;
            int stop = count + lineStart;
            int visible = 0;

            for(int i = lineStart; i < stop; ++i) {
               char ch = out[i];
               if(ch == '\f') {
                  ++i;
               } else {
                  chars[visible] = ch;
                  ++visible;
               }
            }

            buffer.setLength(visible);
            lineWidth = this.measureChars(buffer.chars, 0, buffer.length);
         }

         // Example: if "ab cd" fits and "ab cd ef" does not, the space before ef is overwritten
         // with '\n' and ef is copied after it, giving "ab cd\nef".
         if(lineWidth > width) {
            int dest;
            if(lineStart != outPos) {
               dest = outPos + 1;
               out[outPos] = '\n';
               lineStart = dest;
            } else {
               // The line keeps its start, so the next word is measured with this one and breaks.
               dest = outPos;
            }

            text.getChars(pos, wordEnd, out, dest);
            // The new line holds only this word, so control pairs from earlier lines no longer
            // count.
            lineHasControl = false;
            outPos = dest + wordLength;
         } else {
            outPos = wordOutEnd;
         }

         lineHasControl |= wordHasControl;
         pos = wordEnd;
      }

      return new String(out, 0, outPos);
   }

   public final Rect measureLines(char[] chars, int length) {
      // Returns the shared sizeBuffer with only right (the widest line) and bottom (the total
      // height) set; left and top keep whatever they held before.
      int lineHeight = this.getLineHeight();
      int descent = this.getDescent();
      int leading = this.getLeading();
      int end = length + 0;
      int lineStart = 0;
      int height = 0;
      int width = 0;

      for(int i = 0; i < end; ++i) {
         if(chars[i] == 10) {
            // Empty lines add only leading, and a final non-empty line adds lineHeight - descent.
            // For "ab\n\ncd" the height is lineHeight + leading + (lineHeight - descent).
            if(i > lineStart) {
               height += lineHeight;
               width = Math.max(width, this.measureChars(chars, lineStart, i - lineStart));
            } else {
               height += leading;
            }

            lineStart = i + 1;
         }
      }

      // After a trailing '\n' nothing is left here, so that last line adds lineHeight or leading
      // rather than lineHeight - descent.
      if(end > lineStart) {
         height += lineHeight - descent;
         width = Math.max(width, this.measureChars(chars, lineStart, end - lineStart));
      }

      Rect size = sizeBuffer;
      size.right = width;
      size.bottom = height;
      return size;
   }

   public abstract int getDescent();

   public int getStringWidth(String text) {
      TextAppender buffer = toBuffer(text);
      return this.measureChars(buffer.chars, 0, buffer.length);
   }

   public abstract int getLeading();

   public final Rect getStringSize(String text) {
      TextAppender buffer = toBuffer(text);
      return this.measureLines(buffer.chars, buffer.length);
   }

   @Override
   public void citrus() {
   }

   public abstract LayoutBuilder getGlyphs();
}
