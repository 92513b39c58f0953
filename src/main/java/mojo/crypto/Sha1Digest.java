package mojo.crypto;

import mojo.AppContext;

/**
 * A digest on the SHA-1/SHA-160 algorithm.
 *
 * <p>
 * The class buffers up data internally so that full 64-byte blocks are processed.
 */
public final class Sha1Digest extends Digest {
  /**
   * Intermediate h0 (32 bits)
   */
  int h0;

  /**
   * Intermediate h1 (32 bits)
   */
  int h1;

  /**
   * Intermediate h2 (32 bits)
   */
  int h2;

  /**
   * Intermediate h3 (32 bits)
   */
  int h3;

  /**
   * Intermediate h4 (32 bits)
   */
  int h4;

  /**
   * Counts the number of bytes read thus far.
   */
  int byteCount;

  /**
   * Message schedule used while processing a block.
   */
  final int[] schedule = new int[80];

  /**
   * Holds a partial block between updates. 128 bytes lets the padding in doFinal spill into a
   * second block.
   */
  byte[] buffer = new byte[128];

  /**
   * Constructs a new SHA-1 algorithm object.
   */
  public Sha1Digest() {
    reset();
  }

  /**
   * Modifies the 4 bytes at {@code offset} in {@code data} to have the same bytes as {@code value}
   * (big endian).
   */
  private static void putBigEndian(byte[] data, int offset, int value) {
    data[offset++] = (byte) (value >> 24);
    data[offset++] = (byte) (value >> 16);
    data[offset++] = (byte) (value >> 8);
    data[offset++] = (byte) value;
  }

  private void processBlock(byte[] input, int offset) {

    // The variables to store the intermediate hash values.
    int a = h0;
    int b = h1;
    int c = h2;
    int d = h3;
    int e = h4;

    // Loads 16 big-endian words. The first byte needs no mask because the shift by 24 drops its
    // sign extension.
    int i = 0;
    while (i < 16) {
      schedule[i++] = ((input[offset++] << 24)
          | ((input[offset++] & 0xff) << 16)
          | ((input[offset++] & 0xff) << 8)
          | (input[offset++] & 0xff));
    }

    // Initialize the rest of the 80 elements in the schedule.
    while (i < 80) {
      int t = schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16];
      // Rotates left by one bit.
      schedule[i++] = (t << 1) | (t >>> 31);
    }

    // Mix in the schedule.
    for (i = 0; i < 20; i++) {
      // Each round rotates a left by 5 and b left by 30. int addition wraps modulo 2^32, which the
      // algorithm relies on.
      int t = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + e + 0x5a827999 + schedule[i];
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = t;
    }

    for (i = 20; i < 40; i++) {
      int t = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + 0x6ed9eba1 + schedule[i];
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = t;
    }

    for (i = 40; i < 60; i++) {
      int t = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + 0x8f1bbcdc
          + schedule[i];
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = t;
    }

    for (i = 60; i < 80; i++) {
      int t = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + 0xca62c1d6 + schedule[i];
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = t;
    }

    h0 += a;
    h1 += b;
    h2 += c;
    h3 += d;
    h4 += e;
  }

  @Override
  public final String getAlgorithm() {
    return "SHA-1";
  }

  @Override
  public final void doFinal(byte[] result) {
    byte[] internal = buffer;

    // Padding must end 8 bytes before a block boundary. With 60 bytes buffered this gives -4, so
    // 60 bytes of padding run into a second block.
    int bytesMissing = 56 - (byteCount % 64);
    if (bytesMissing <= 0) {
      bytesMissing += 64;
    }

    // Append a bit to the message.
    int offset = byteCount % 64;
    internal[offset++] = (byte) 128; // 0x80

    // Append a series of 0x00 bytes to 448 bits, ignoring the last 64.
    for (int i = 1; i < bytesMissing; ++i) {
      internal[offset++] = (byte) 0;
    }

    // Append the length of the input in the last 64 bits, using big endian.
    long longLength = byteCount << 3;
    internal[offset++] = (byte) (longLength >> 56);
    internal[offset++] = (byte) (longLength >> 48);
    internal[offset++] = (byte) (longLength >> 40);
    internal[offset++] = (byte) (longLength >> 32);
    internal[offset++] = (byte) (longLength >> 24);
    internal[offset++] = (byte) (longLength >> 16);
    internal[offset++] = (byte) (longLength >> 8);
    internal[offset++] = (byte) longLength;

    // Always 64 or 128, i.e. one or two blocks.
    int blockCount = offset / 64;
    offset = 0;

    // Process the padded 512-bit blocks.
    for (int i = 0; i < blockCount; ++i) {
      processBlock(buffer, offset);
      offset += 64;
    }

    offset = 0;
    // Writes 20 bytes, so result needs at least that length.
    putBigEndian(result, offset, h0);
    offset += 4;
    putBigEndian(result, offset, h1);
    offset += 4;
    putBigEndian(result, offset, h2);
    offset += 4;
    putBigEndian(result, offset, h3);
    offset += 4;
    putBigEndian(result, offset, h4);

    // Resetting lets the same object start a new message right after doFinal.
    reset();
  }

  @Override
  public final void update(byte[] input, int size) {
    byte[] internal = buffer;

    // Offset within the current block, equal to byteCount % 64 for nonnegative counts.
    int offset = byteCount & 0x3f;
    byteCount += size;
    int bytesMissing = 64 - offset;
    // Too little input to fill the block, so it is only buffered.
    if (size < bytesMissing) {
      AppContext.copyBytes(input, 0, internal, offset, size);
      return;
    }

    // The input is large enough to finish a block.
    AppContext.copyBytes(input, 0, internal, offset, bytesMissing);
    processBlock(internal, 0);
    offset = bytesMissing;
    size -= bytesMissing;

    // Process blocks.
    while (size >= 64) {
      // Full blocks are read straight from input without copying.
      processBlock(input, offset);
      offset += 64;
      size -= 64;
    }

    // The tail of fewer than 64 bytes waits in the buffer for the next call.
    AppContext.copyBytes(input, offset, internal, 0, size);
  }

  @Override
  public final int getDigestSize() {
    return 20;
  }

  @Override
  public final void reset() {
    // Initial hash values defined by SHA-1.
    h0 = 0x67452301;
    h1 = 0xefcdab89;
    h2 = 0x98badcfe;
    h3 = 0x10325476;
    h4 = 0xc3d2e1f0;

    byteCount = 0;
  }

  @Override
  public void citrus() {
  }
}
