/*
 * Base for hash functions: bytes go in through update, then digest allocates getDigestSize bytes
 * and has doFinal write the hash into them.
 */
package mojo.crypto;

public abstract class Digest {
  public abstract void update(byte[] buffer, int byteCount);

  public final byte[] digest() {
    byte[] result = new byte[getDigestSize()];
    doFinal(result);
    return result;
  }

  public abstract int getDigestSize();

  public abstract void doFinal(byte[] buffer);

  public abstract void reset();

  public abstract String getAlgorithm();

  public void citrus() {
  }
}
