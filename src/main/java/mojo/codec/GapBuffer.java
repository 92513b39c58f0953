/*
 * Stores text in a char array with a gap. Logical position i maps to buffer[i] before gapStart and
 * to buffer[i + gap size] from gapStart on, and charAt, writeTo and substring all apply this
 * mapping. deleteAt widens the gap to remove a char. moveGap rebuilds the array with a fresh gap
 * at a new position.
 */
package mojo.codec;

import mojo.AppContext;
import mojo.TextAppender;

public final class GapBuffer {
    public char[] buffer = new char[0];
    // the gap occupies buffer[gapStart .. gapEnd)
    public int gapStart = -1;
    public int gapEnd = -1;
    private int minGap = 50;
    private int growth = 100;

    /**
     * With the initial gap of -1..-1 the offset is zero, so indices read the array directly.
     */
    public final char charAt(int i) {
        if (i >= gapStart) i += gapEnd - gapStart;
        return buffer[i];
    }

    public final void writeTo(TextAppender s, int len) {
        int e = 0 + len;
        // Reads the first len logical chars in one run when they end before the gap or when
        // gapStart < 0. Otherwise it reads the run before the gap and then the rest after gapEnd.
        if (e <= gapStart) {
            s.appendChars(buffer, 0, len);
        } else {
            if (gapStart < 0) {
                int offset = gapEnd - gapStart;
                s.appendChars(buffer, offset + 0, len);
            } else {
                s.appendChars(buffer, 0, gapStart - 0);
                s.appendChars(buffer, gapEnd, e - gapStart);
            }
        }
    }

    public final String substring(int len) {
        int e = 0 + len;
        if (e <= gapStart) {
            return new String(buffer, 0, len);
        } else {
            if (gapStart < 0) {
                int offset = gapEnd - gapStart;
                return new String(buffer, offset + 0, len);
            } else {
                final TextAppender s = new TextAppender();
                s.appendChars(buffer, 0, gapStart - 0);
                s.appendChars(buffer, gapEnd, e - gapStart);
                return s.toString();
            }
        }
    }

    /**
     * Deleting the char just after the gap grows gapEnd, and deleting the one just before it
     * shrinks gapStart; any other position first moves the gap there.
     */
    public final void deleteAt(int i) {
        if (i == gapStart) {
            gapEnd++;
        } else if (i == gapStart - 1) {
            gapStart--;
        } else {
            moveGap(i);
            gapEnd++;
        }
    }

    public void citrus() {}

    public final void moveGap(int i) {
        int newGapSize = Math.max(1, growth);
        int oldGapSize = gapEnd - gapStart;
        // Example: a 10-slot array with gap [3,5), growth 100 and moveGap(1) builds 108 slots:
        // char 0, then gap [1,101), then chars 1-2 at 101 and the tail from 5 at 103.
        char[] newBuffer = new char[buffer.length + newGapSize - oldGapSize];
        int newGapStart = i + newGapSize;
        if (oldGapSize == 0) {
            AppContext.copyChars(buffer, 0, newBuffer, 0, i);
            AppContext.copyChars(buffer, i, newBuffer, newGapStart, newBuffer.length - newGapStart);
        } else {
            if (i < gapStart) {
                int n = gapStart - i;
                AppContext.copyChars(buffer, 0, newBuffer, 0, i);
                AppContext.copyChars(buffer, i, newBuffer, newGapStart, n);
                AppContext.copyChars(buffer, gapEnd, newBuffer, newGapStart + n, buffer.length - gapEnd);
            } else {
                int n = i - gapStart;
                AppContext.copyChars(buffer, 0, newBuffer, 0, gapStart);
                AppContext.copyChars(buffer, gapEnd, newBuffer, gapStart, n);
                AppContext.copyChars(buffer, gapEnd + n, newBuffer, newGapStart, newBuffer.length - newGapStart);
            }
        }
        buffer = newBuffer;
        gapStart = i;
        gapEnd = newGapStart;
    }

}
