/*
 * Reads big-endian values from a byte array through a cursor, pos, that each read advances, and
 * keeps a separate bit cursor over packed int words for flags and bit fields. Strings and arrays
 * start with an unsigned 16-bit count, and a count of 0 returns "" or a shared empty array without
 * reading anything further. The reads do not check limit; only remaining() uses it.
 */
package mojo;

public final class BinaryReader extends Translatable {
  /**
   * Shared zero-length results returned when a length prefix is 0, so empty reads allocate
   * nothing.
   */
  private static final byte[] EMPTY_BYTES = new byte[0];
  private static final short[] EMPTY_SHORTS = new short[0];
  private static final int[] EMPTY_INTS = new int[0];
  private static final float[] EMPTY_FLOATS = new float[0];
  private static final String[] EMPTY_STRINGS = new String[0];

  protected byte[] data;
  /**
   * pos is the next byte to read; limit is the length given to the constructor, which may be less
   * than data.length.
   */
  protected int pos;
  protected int limit;
  /**
   * Each word holds 32 bits, used from bit 0 upward; bitPos counts bits from the start of the
   * first word.
   */
  public int[] bitWords;
  public int bitPos;
  public Element[] items;
  public int itemIndex;
  public Placeholder2 lookup;

  public final void release() {
    // Drops the buffer reference, so any later array read through data throws
    // NullPointerException.
    data = null;
  }

  public final void skip(int count) {
    pos += count;
  }

  public final void readBytes(byte[] buffer, int offset, int count) {
    AppContext.copyBytes(data, pos, buffer, offset, count);
    pos += count;
  }

  public final void readShorts(short[] buffer, int offset, int count) {
    int p = pos;
    byte[] d = data;
    // pos moves past all count values before the loop, which reads from the saved start p.
    pos = p + count * 2;
    for (int i = 0; i < count; i++) {
      int idx = p + 2 * i;
      int hi = d[idx] << 8;
      int lo = d[idx + 1] & 0xFF;
      buffer[offset + i] = (short) (hi | lo);
    }
  }

  public final int remaining() {
    return limit - pos;
  }

  // Reads the next count bits from the packed bit words, least significant bit first.
  public final int readBits(int count) {
    int bp = bitPos;
    bitPos = bp + count;
    // shift is the bit offset inside the word and word is the word index; for example, bitPos 30
    // gives shift 30, word 0 and only 2 bits available there.
    int shift = bp & 31;
    int word = bp >> 5;
    int available = 32 - shift;
    int[] words = bitWords;
    int low = words[word] >> shift;
    // A field that crosses a word boundary takes the available low part, masked free of sign bits,
    // and the next word supplies the rest; for example, bitPos 30 and count 4 joins bits 30-31 of
    // word 0 with bits 0-1 of word 1.
    return (1 << count) - 1 & (count > available ? low & (1 << available) - 1 | words[word + 1] << available : low);
  }

  public void citrus() {
  }

  public final boolean readBool() {
    return readByte() != 0;
  }

  public final int readByte() {
    return data[pos++];
  }

  public final int readUnsignedByte() {
    return data[pos++] & 0xFF;
  }

  /**
   * The result is signed because the first byte keeps its sign: bytes FF 80 give -128.
   */
  public final int readShort() {
    int p = pos;
    pos = p + 2;
    byte[] d = data;
    int hi = d[p] << 8;
    int lo = d[p + 1] & 0xFF;
    return hi | lo;
  }

  /**
   * Both bytes are masked, so the range is 0 to 65535: bytes FF 80 give 65408.
   */
  public final int readUnsignedShort() {
    int p = pos;
    pos = p + 2;
    byte[] d = data;
    int hi = (d[p] & 0xFF) << 8;
    int lo = d[p + 1] & 0xFF;
    return hi | lo;
  }

  public final int readInt() {
    int p = pos;
    pos = p + 4;
    byte[] d = data;
    int b0 = d[p + 0] << 24;
    int b1 = (d[p + 1] & 0xFF) << 16;
    int b2 = (d[p + 2] & 0xFF) << 8;
    int b3 = d[p + 3] & 0xFF;
    return b0 | b1 | b2 | b3;
  }

  protected BinaryReader(byte[] source, int length) {
    data = source;
    pos = 0;
    limit = length;
  }

  public final String readUtf8() {
    // The prefix counts encoded bytes, not characters, and pos jumps past all of them before
    // decoding starts.
    int byteLen = readUnsignedShort();
    if (byteLen == 0) {
      return "";
    }
    int p = pos;
    byte[] d = data;
    pos = p + byteLen;
    int end = p + byteLen;
    // No sequence yields more than one char per byte, so byteLen chars is enough room; charCount
    // records how many are filled.
    char[] buf = new char[byteLen];
    int charCount = 0;
    while (p < end) {
      int b0 = d[p++] & 0xFF;
      // The top nibble picks the sequence length: 0-7 means one byte, C-D two, E three. Lead bytes
      // 8-B and F match no case, consume one byte and add no char.
      switch (b0 >> 4) {
        case 0x00:
        case 0x01:
        case 0x02:
        case 0x03:
        case 0x04:
        case 0x05:
        case 0x06:
        case 0x07:
          buf[charCount++] = (char) b0;
          break;

        case 0x0C:
        case 0x0D:
          // For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
          buf[charCount++] = (char) ((b0 & 0x1F) << 6 | d[p++] & 0x3F);
          break;

        case 0x0E: {
          int b1 = d[p++] & 0x3F;
          int b2 = d[p++] & 0x3F;
          // b0 is not masked; the char cast drops the marker bits that b0 << 12 pushes above bit
          // 15, which leaves b0's low nibble as the top four bits.
          buf[charCount++] = (char) (b1 << 6 | b0 << 12 | b2 << 0);
          break;
        }
      }
    }
    return AppContext.charsToString(buf, charCount);
  }

  public final String readAscii() {
    int byteLen = readUnsignedShort();
    if (byteLen == 0) {
      return "";
    }
    int p = pos;
    byte[] d = data;
    pos = p + byteLen;
    char[] buf = new char[byteLen];
    int i = 0;
    while (i < buf.length) {
      // Each byte widens unchanged to a char from 0 to 255, so the length prefix is also the
      // character count.
      buf[i] = (char) (d[p + i] & 0xFF);
      i++;
    }
    return AppContext.charsToString(buf, buf.length);
  }

  public final short[] readShortArray() {
    int length = readUnsignedShort();
    if (length == 0) {
      return EMPTY_SHORTS;
    }

    int p = pos;
    byte[] d = data;
    pos = p + length * 2;
    short[] arr = new short[length];

    for (int i = 0; i < arr.length; i++) {
      int idx = p + 2 * i;
      int hi = d[idx] << 8;
      int lo = d[idx + 1] & 0xFF;
      int packed = hi | lo;
      arr[i] = (short) packed;
    }

    return arr;
  }

  public final int[] readIntArray() {
    int length = readUnsignedShort();
    if (length == 0) {
      return EMPTY_INTS;
    }

    int p = pos;
    byte[] d = data;
    pos = p + length * 4;
    int[] arr = new int[length];

    for (int i = 0; i < arr.length; i++) {
      int idx = p + 4 * i;
      int b0 = d[idx + 0] << 24;
      int b1 = (d[idx + 1] & 0xFF) << 16;
      int b2 = (d[idx + 2] & 0xFF) << 8;
      int b3 = d[idx + 3] & 0xFF;
      arr[i] = b0 | b1 | b2 | b3;
    }

    return arr;
  }

  public final String[] readUtf8Array() {
    int length = readUnsignedShort();
    if (length == 0) {
      return EMPTY_STRINGS;
    }

    String[] strings = new String[length];
    for (int i = 0; i < length; i++) {
      // Each element has its own byte-length prefix after the shared element count.
      strings[i] = readUtf8();
    }
    return strings;
  }

  public final String[] readAsciiArray() {
    int length = readUnsignedShort();
    if (length == 0) {
      return EMPTY_STRINGS;
    }

    String[] strings = new String[length];
    for (int i = 0; i < length; i++) {
      strings[i] = readAscii();
    }
    return strings;
  }

  public final Element readItem() {
    // The signed 16-bit value indexes items directly, so it must lie between 0 and items.length -
    // 1.
    return items[readShort()];
  }

  public final boolean readFlag() {
    int bp = bitPos;
    bitPos = bp + 1;
    // Reads one bit at bitPos in the same low-bit-first order as readBits.
    return (bitWords[bp >> 5] >> (bp & 31) & 1) != 0;
  }

  public final void skipHeader() {
    // Rewinds to just past a leading 16-bit count; ShaderLibrary.loadPrograms uses this to start
    // its second pass.
    pos = 2;
  }
}
