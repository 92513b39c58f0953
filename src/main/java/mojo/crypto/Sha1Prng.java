package mojo.crypto;

import mojo.AppContext;

/**
 * A pseudo-random number generator whose implementation uses the SHA-1 digest algorithm. The
 * same seed always produces the same sequence of states.
 */
public final class Sha1Prng {
  /**
   * The 160-bit state vector.
   */
  public final byte[] state = new byte[20];

  private final Sha1Digest digest = new Sha1Digest();

  private final Sha1Digest backupDigest = new Sha1Digest();

  /**
   * The position within the state.
   */
  public int position;

  public final byte[] output = new byte[8];

  /**
   * Constructs a new instance of {@code Sha1Prng} and seeds it with a 64-bit value.
   */
  public Sha1Prng(long seed) {
    final long multiplier = 0x5deece66dL;
    // Each step keeps the low 48 bits of the seed. Bits 16 to 47 then supply four state bytes, low
    // byte first, so five steps fill all 20 bytes.
    final long mask = (1L << 48) - 1;

    int offs = 0;
    for (int i = 0; i < 5; i++) {
      seed = (seed * multiplier + 11) & mask;
      int seedToUse = (int) (seed >> 16);

      state[offs++] = (byte) ((seedToUse >> 0) & 0xff);
      state[offs++] = (byte) ((seedToUse >> 8) & 0xff);
      state[offs++] = (byte) ((seedToUse >> 16) & 0xff);
      state[offs++] = (byte) ((seedToUse >> 24) & 0xff);
    }

    digest.update(state, state.length);
    // Points just past the freshly seeded 20-byte state.
    position = state.length;
  }

  /**
   * Copying the chaining values and the partial block lets backupDigest finish into state while
   * digest keeps running. Feeding state back in makes each new state depend on all earlier ones.
   */
  public final void nextState() {
    backupDigest.h0 = digest.h0;
    backupDigest.h1 = digest.h1;
    backupDigest.h2 = digest.h2;
    backupDigest.h3 = digest.h3;
    backupDigest.h4 = digest.h4;
    backupDigest.byteCount = digest.byteCount;
    AppContext.copyInts(digest.schedule, 0, backupDigest.schedule, 0, 80);
    AppContext.copyBytes(digest.buffer, 0, backupDigest.buffer, 0, 64);

    backupDigest.doFinal(state);
    digest.update(state, state.length);
  }

  public void citrus() {
  }
}
