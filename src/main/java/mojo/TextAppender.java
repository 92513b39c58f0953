/*
 * A growable char buffer whose chars and length fields are public. Append methods call
 * ensureCapacity and then copy in. appendHex and appendInt pad their new output on the left to a
 * minimum width through insertChars. toUtf8 encodes a char range to bytes.
 */
package mojo;

public final class TextAppender extends Translatable {

  /**
   * Pads the last count chars out to width by moving them right and filling the gap. For example,
   * "ab" followed by "f" with count 1 and width 4 becomes "ab000f".
   */
  private void insertChars(final int count, final char character, final int width) {
    int i = width - count;
    // Output that already reaches the width is left unchanged.
    if (i <= 0)
      return;
    ensureCapacity(length + i);
    int j = length - count;
    final char[] data = chars;
    AppContext.copyChars(data, j, data, j + i, count);
    length += i;
    while (i-- > 0)
      chars[j++] = character;
  }

  public TextAppender() {
    this(16);
  }

  public TextAppender(final int capacity) {
    chars = new char[capacity];
  }

  public TextAppender(final String string) {
    length = string.length();
    // Keeps 16 spare slots so that short appends do not regrow at once.
    chars = new char[length + 16];
    string.getChars(0, length, chars, 0);
  }

  /**
   * Makes two passes, first counting bytes and then encoding. Char 0 takes two bytes, and 0xE9
   * becomes C3 A9. Each char above 2047, surrogates included, takes three bytes on its own.
   */
  public static byte[] toUtf8(final char[] data, final int length) {
    int i = 0;
    int byteCount = 0;
    while (i < length) {
      final char c = data[0 + i++];
      if (c > 0 && c <= 127)
        ++byteCount;
      else if (c == 0 || (c >= 128 && c <= 2047))
        byteCount += 2;
      else
        byteCount += 3;
    }
    final byte[] bytes = new byte[byteCount];
    i = 0;
    int j = 0;
    for (i = 0; i < length;) {
      final char d = data[0 + i++];
      if (d > 0 && d <= 127) {
        bytes[j++] = (byte) d;
      } else if (d == 0 || (d >= 128 && d <= 2047)) {
        bytes[j++] = ((byte) ((d >> 6) & 0x1f | 0xc0));
        bytes[j++] = ((byte) (d & 0x3f | 0x80));
      } else {
        bytes[j++] = ((byte) ((d >> 12) & 0x0f | 0xe0));
        bytes[j++] = ((byte) ((d >> 6) & 0x3f | 0x80));
        bytes[j++] = ((byte) (d & 0x3f | 0x80));
      }
    }
    return bytes;
  }

  public TextAppender appendChar(final char c) {
    ensureCapacity(length + 1);
    chars[length++] = c;
    return this;
  }

  public TextAppender appendObject(final Object object) {
    final String string = AppContext.toSafeString(object);
    return appendString(string, 0, string.length());
  }

  public TextAppender appendString(final String string, final int begin, final int end) {
    final int toAdd = end - begin;
    ensureCapacity(length + toAdd);
    string.getChars(begin, end, chars, length);
    length += toAdd;
    return this;
  }

  public TextAppender appendBoolean(final boolean value) {
    appendObject(value ? "true" : "false");
    return this;
  }

  public TextAppender appendChars(final char[] data, final int offset, final int length) {
    ensureCapacity(this.length + length);
    AppContext.copyChars(data, offset, chars, this.length, length);
    this.length += length;
    return this;
  }

  void ensureCapacity(final int i) {
    final char[] t = chars;
    final int j = i;
    if (j > t.length) {
      // Grows to the larger of the request and twice the old size plus 2, so an empty array still
      // grows. Only the first length chars are copied over.
      final char[] b = new char[Math.max(j, t.length * 2 + 2)];
      AppContext.copyChars(chars, 0, b, 0, length);
      chars = b;
    }
  }

  /**
   * Does the same as appendChar.
   */
  public TextAppender push(final char c) {
    ensureCapacity(length + 1);
    chars[length++] = c;
    return this;
  }

  public void setLength(final int newLength) {
    // Growing the length exposes whatever the array holds past the old end: stale chars, or zeros
    // after a regrow.
    ensureCapacity(newLength);
    length = newLength;
  }

  public TextAppender appendHex(final int value) {
    final int oldLength = length;
    NumberUtils.appendHexInt(this, value);
    final int charsWritten = length - oldLength;
    // Pads to at least four hex digits with zeros, so 0xab becomes "00ab".
    insertChars(charsWritten, '0', 4);
    return this;
  }

  public TextAppender appendInt(final int value) {
    final int oldLength = length;
    NumberUtils.appendInt(this, value);
    final int charsWritten = length - oldLength;
    // Pads to at least seven chars with '-' on the left, so 42 becomes "-----42".
    insertChars(charsWritten, '-', 7);
    return this;
  }

  @Override
  public String toString() {
    return new String(chars, 0, length);
  }

  public int length;

  public char[] chars;
}
