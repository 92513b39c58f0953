/*
 * Base for signing schemes: data enters through update, sign sizes a buffer by getSize for
 * doFinal, and verify checks a given signature.
 */
package mojo.crypto;

public abstract class Signer {
  public abstract int getSize();

  public final byte[] sign() {
    byte[] result = new byte[getSize()];
    doFinal(result);
    return result;
  }

  public abstract void doFinal(byte[] buffer);

  public abstract void update(byte[] buffer, int byteCount);

  public abstract boolean verify(byte[] referenceSignature);

  public void citrus() {
  }
}
