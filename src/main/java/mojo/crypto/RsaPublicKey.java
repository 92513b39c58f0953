package mojo.crypto;

import java.math.BigInteger;

/**
 * The parameters of an RSA public key.
 */
public final class RsaPublicKey {
  public BigInteger modulus;
  public BigInteger publicExponent;

  /**
   * Leaves both fields null, so callers must assign them before use.
   */
  public RsaPublicKey() {
  }

  public RsaPublicKey(BigInteger modulus, BigInteger publicExponent) {
    this.modulus = modulus;
    this.publicExponent = publicExponent;
  }
}
