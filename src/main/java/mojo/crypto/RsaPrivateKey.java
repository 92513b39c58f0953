package mojo.crypto;

import java.math.BigInteger;

/**
 * The parameters of an RSA private key.
 */
public final class RsaPrivateKey {
  /**
   * Plain holder; both fields stay null until assigned.
   */
  public BigInteger modulus;
  public BigInteger privateExponent;
}
