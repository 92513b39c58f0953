/*
 * CHANNEL_BITS holds 8, 8, 16, 24 and 32 for indices 0 to 4.
 */
package mojo;

class TextureBase {

  public static final int[] CHANNEL_BITS = {
    8, 8,
    (8 << 1), (8 + 8 + 8), (8 + 8 + 8 + 8)
  };
}
