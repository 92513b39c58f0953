/*
 * Reads and writes big-endian primitives and length-prefixed strings in a byte array. pos is the
 * single cursor for both reads and writes, and limit bounds it. The fixed-size accessors check the
 * space they need against limit and throw RuntimeException before moving pos. data is set by wrap
 * or the capacity constructor, and reset rewinds to the start of the whole array.
 */
package mojo.codec;

import mojo.AppContext;

public final class DataBuffer {
    final public static int[] EMPTY_INTS = new int[0];
    final private static byte[] EMPTY_BYTES = new byte[0];
    final private static short[] EMPTY_SHORTS = new short[0];
    final private static String[] EMPTY_STRINGS = new String[0];

    public DataBuffer() {
    }

    /**
     * Sets limit to the whole capacity, so writing can start at position 0.
     */
    public DataBuffer(int capacity) {
        this.data = new byte[capacity];
        limit = capacity;
    }

    /**
     * ORing the four values gives a negative result if any of them is negative, which also catches
     * an overflowing off + len. For example, off 5, len 3, size 7 gives size - (off + len) = -1
     * and throws.
     */
    public static void checkBounds(int off, int len, int size) {
        if ((off | len | (off + len) | (size - (off + len))) < 0) {
            throw new RuntimeException();
        }
    }

    public int pos, limit;
    public byte[] data;
    private int mark;

    public final void reset() {
        pos = mark = 0;
        limit = data.length;
    }

    public final void skip(int len) {
        if (pos + len > limit) throw new RuntimeException();
        pos += len;
    }

    public final void writeLong(long v) {
        if (pos + 8 > limit) throw new RuntimeException();
        // pos moves first, so each index subtracts 8 to land back at the old position; the most
        // significant byte goes first.
        pos += 8;
        final byte[] data = this.data;
        data[pos + 0 - 8] = (byte) ((v >> 56) & 0xFF);
        data[pos + 1 - 8] = (byte) ((v >> 48) & 0xFF);
        data[pos + 2 - 8] = (byte) ((v >> 40) & 0xFF);
        data[pos + 3 - 8] = (byte) ((v >> 32) & 0xFF);
        data[pos + 4 - 8] = (byte) ((v >> 24) & 0xFF);
        data[pos + 5 - 8] = (byte) ((v >> 16) & 0xFF);
        data[pos + 6 - 8] = (byte) ((v >> 8) & 0xFF);
        data[pos + 7 - 8] = (byte) ((v >> 0) & 0xFF);
    }

    /**
     * Writes a two-byte length, then modified UTF-8: char 0 and 128-2047 take two bytes, 1-127
     * one, the rest three. A null string is written as length 0, which readUtf returns as the
     * empty string.
     */
    public final void writeUtf(String v) {
        if (v == null) {
            writeShort(0);
            return;
        }
        final int length = v.length();
        int utfLength = 0;
        for (int i = 0; i < length; i++) {
            final char ch = v.charAt(i);
            if ((ch > 0) && (ch <= 127)) {
                utfLength += 1;
            } else if ((ch == 0) || ((ch >= 128) && (ch <= 2047))) {
                utfLength += 2;
            } else {
                utfLength += 3;
            }
            if (utfLength > 65535) throw new RuntimeException();
        }
        // Space for the prefix and every byte is checked before anything is written, so an
        // oversized string leaves the buffer untouched.
        if (pos + 2 + utfLength > limit) throw new RuntimeException();
        writeShort(utfLength);
        int pos = this.pos;
        final byte[] data = this.data;
        for (int i = 0; i < length; i++) {
            final char ch = v.charAt(i);
            if ((ch > 0) && (ch <= 127)) {
                data[pos++] = (byte) ch;
            } else if ((ch == 0) || ((ch >= 128) && (ch <= 2047))) {
                // Example: 'é' (233) becomes 0xC0 | 3 = 0xC3, then 0x80 | 0x29 = 0xA9.
                data[pos++] = (byte) (0xC0 | ((ch >> 6) & 0x1F));
                data[pos++] = (byte) (0x80 | ((ch >> 0) & 0x3F));
            } else {
                data[pos++] = (byte) (0xE0 | ((ch >> 12) & 0xF));
                data[pos++] = (byte) (0x80 | ((ch >> 6) & 0x3F));
                data[pos++] = (byte) (0x80 | ((ch >> 0) & 0x3F));
            }
        }
        this.pos = pos;
    }

    public final void wrap(byte[] buf, int len) {
        data = buf;
        pos = 0;
        limit = 0 + len;
    }

    /**
     * The length goes out as two bytes and readIntArray does not read it back, so a reader takes
     * it with readShort and passes it as length.
     */
    public final void writeIntArray(int[] v) {
        writeShort(v.length);
        for (int i = 0; i < v.length; i++) writeInt(v[i]);
    }

    public final void readIntArray(int[] v, int start, int length) {
        int i = start;
        for (int k = 0; k < length; k++) {
            v[i] = readInt();
            i++;
        }
    }

    public final int readByte() {
        if (pos + 1 > limit) throw new RuntimeException();
        // Returns the byte sign-extended, -128..127.
        return data[pos++];
    }

    public final void writeByte(int p) {
        if (pos >= limit) throw new RuntimeException();
        data[pos++] = (byte) p;
    }

    public final int readShort() {
        if (pos + 2 > limit) throw new RuntimeException();
        pos += 2;
        // The high byte is not masked, so the result is sign-extended to -32768..32767; writeShort
        // keeps only the low 16 bits of v.
        return (data[pos - 2] << 8)
                | (data[pos - 1] & 0xFF);
    }

    public final void writeShort(int v) {
        if (pos + 2 > limit) throw new RuntimeException();
        pos += 2;
        data[pos - 2] = (byte) ((v >> 8) & 0xFF);
        data[pos - 1] = (byte) ((v >> 0) & 0xFF);
    }

    public void citrus() {}

    public final int readInt() {
        if (pos + 4 > limit) throw new RuntimeException();
        pos += 4;
        // Only the top byte keeps its sign, which lands in bit 31 anyway; the other three are
        // masked to stay unsigned.
        return (data[pos - 4] << 24)
                | ((data[pos - 3] & 0xFF) << 16)
                | ((data[pos - 2] & 0xFF) << 8)
                | ((data[pos - 1] & 0xFF) << 0);
    }

    public final void writeInt(int v) {
        if (pos + 4 > limit) throw new RuntimeException();
        pos += 4;
        data[pos - 4] = (byte) ((v >> 24) & 0xFF);
        data[pos - 3] = (byte) ((v >> 16) & 0xFF);
        data[pos - 2] = (byte) ((v >> 8) & 0xFF);
        data[pos - 1] = (byte) ((v >> 0) & 0xFF);
    }

    public final long readLong() {
        if (pos + 8 > limit) throw new RuntimeException();
        pos += 8;
        // Each byte is masked before widening to long; otherwise a negative byte would set all the
        // higher bits.
        return ((long) (data[pos - 8] & 0xff) << 56)
                | ((long) (data[pos - 7] & 0xff) << 48)
                | ((long) (data[pos - 6] & 0xff) << 40)
                | ((long) (data[pos - 5] & 0xff) << 32)
                | ((long) (data[pos - 4] & 0xff) << 24)
                | ((long) (data[pos - 3] & 0xff) << 16)
                | ((long) (data[pos - 2] & 0xff) << 8)
                | ((long) (data[pos - 1] & 0xff) << 0);
    }

    /**
     * Makes two passes. The first counts chars from the lead bytes so the array has the exact
     * size. The second decodes and checks that each continuation byte has the form 10xxxxxx.
     */
    public final String readUtf() {
        int pos = this.pos;
        final int limit = this.limit;
        if (pos + 2 > limit) throw new RuntimeException();
        pos += 2;
        // pos is advanced past the prefix here, so a later throw leaves it just after the length.
        this.pos = pos;
        final int utfLength = (data[pos - 2] & 0xff) << 8 | (data[pos - 1] & 0xff);
        if (utfLength == 0) {
            return "";
        }
        final int end = pos + utfLength;
        if (end > limit) throw new RuntimeException();
        int strLen = 0;
        for (int j = pos; j < end; ) {
            switch ((data[j++] & 0xff) >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    strLen++;
                    break;
                case 12:
                case 13:
                    strLen++;
                    j++;
                    break;
                case 14:
                    strLen++;
                    j += 2;
                    break;
                // Lead bytes 8-11 and 15 are counted here but rejected by the decoding pass.
                default:
                    strLen++;
            }
        }
        final char chars[] = new char[strLen];
        int c, i;
        strLen = 0;
        for (i = pos; i < end; ) {
            c = data[i++] & 0xff;
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    chars[strLen++] = (char) c;
                    break;
                case 12:
                case 13:
                    if (i + 1 > end) throw new RuntimeException();
                    final int c2 = data[i++];
                    if ((c2 & 0xC0) != 0x80) throw new RuntimeException();
                    chars[strLen++] = (char) (((c & 0x1F) << 6) | (c2 & 0x3F));
                    break;
                case 14:
                    if (i + 2 > end) throw new RuntimeException();
                    final int c2_ = data[i++];
                    final int c3 = data[i++];
                    if (((c2_ & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) throw new RuntimeException();
                    chars[strLen++] = (char) (((c & 0x0F) << 12) | ((c2_ & 0x3F) << 6) | ((c3 & 0x3F) << 0));
                    break;
                default:
                    throw new RuntimeException();
            }
        }
        // pos ends just after the last consumed byte.
        this.pos = i;
        return AppContext.charsToString(chars, chars.length);
    }

}
