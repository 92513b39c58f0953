/*
 * Signs and checks RSA signatures over a streamed digest in the PKCS#1 v1.5 layout. Data passes
 * through update into the digest. doFinal and verify both finish that digest and wrap it as 00 01,
 * a run of 0xFF bytes, 00, an algorithm prefix and the hash. They then raise a block to an
 * exponent modulo the key's modulus. verify does not parse the recovered block; it rebuilds the
 * expected block and compares the two byte for byte. doFinal needs privateKey and verify needs
 * publicKey.
 */
package mojo.crypto;

import java.math.BigInteger;

import mojo.AppContext;
import mojo.codec.ArrayUtil;

/**
 * A signer that uses RSA as the signing function.
 */
public final class RsaSigner extends Signer {
  /**
   * Fixed header bytes placed just before the hash in the encoded block; the constructor picks one
   * table by the digest's algorithm name.
   */
  private static final byte[] MD2_PREFIX = {
    0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
    0x02, 0x02, 0x05, 0x00, 0x04, 0x10,
  };

  private static final byte[] MD5_PREFIX = {
    0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
    0x02, 0x05, 0x05, 0x00, 0x04, 0x10,
  };

  private static final byte[] SHA1_PREFIX = {
    0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14,
  };

  private static final byte[] SHA256_PREFIX = {
    0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01,
    0x05, 0x00, 0x04, 0x20,
  };

  private static final byte[] SHA384_PREFIX = {
    0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02,
    0x05, 0x00, 0x04, 0x30,
  };

  private static final byte[] SHA512_PREFIX = {
    0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03,
    0x05, 0x00, 0x04, 0x40,
  };

  private Digest digest;
  private byte[] digestPrefix;

  private RsaPublicKey publicKey;
  private RsaPrivateKey privateKey;

  public RsaSigner(Digest digest, RsaPublicKey key) {
    this.digest = digest;

    // Any digest whose name is not one of these six exact strings is refused with
    // IllegalArgumentException.
    String algorithm = digest.getAlgorithm();
    if (algorithm.equals("MD2")) {
      digestPrefix = MD2_PREFIX;
    } else if (algorithm.equals("MD5")) {
      digestPrefix = MD5_PREFIX;
    } else if (algorithm.equals("SHA-1")) {
      digestPrefix = SHA1_PREFIX;
    } else if (algorithm.equals("SHA-256")) {
      digestPrefix = SHA256_PREFIX;
    } else if (algorithm.equals("SHA-384")) {
      digestPrefix = SHA384_PREFIX;
    } else if (algorithm.equals("SHA-512")) {
      digestPrefix = SHA512_PREFIX;
    } else {
      throw new IllegalArgumentException();
    }

    publicKey = key;
    privateKey = null;
  }

  /**
   * Turns a non-negative value into exactly modulusSize big-endian bytes, since toByteArray
   * returns the shortest two's-complement form.
   */
  private static byte[] integerToBytes(BigInteger value, int modulusSize) {
    byte[] data = value.toByteArray();
    if (data.length == modulusSize) {
      return data;
    }

    // A set top bit makes toByteArray add a zero sign byte. For a 128-byte modulus that gives 129
    // bytes, and the leading zero is dropped.
    if (data.length == modulusSize + 1 && data[0] == 0) {
      byte[] result = new byte[modulusSize];
      AppContext.copyBytes(data, 1, result, 0, result.length);
      return result;
    }

    // Shorter values are left-padded with zeros. A 126-byte value lands at offset 2 of a 128-byte
    // result.
    byte[] result = new byte[modulusSize];
    AppContext.copyBytes(data, 0, result, result.length - data.length, data.length);
    return result;
  }

  /**
   * Performs a modular exponentiation with the given modulus and exponent, i.e. the octet version
   * of RSAEP, RSASP1, RSAVP1, and RSADP.
   */
  private static byte[] rsaPower(byte[] messageOrSignature, BigInteger modulus, BigInteger exponent) {
    BigInteger input = new BigInteger(1, messageOrSignature);
    // The input is read as unsigned and must be below the modulus. verify turns this exception
    // into a false result.
    if (input.compareTo(modulus) >= 0) {
      throw new IllegalStateException();
    }
    BigInteger result = input.modPow(exponent, modulus);
    // Output always has the modulus byte length; a 2048-bit modulus gives 256 bytes.
    return integerToBytes(result, (modulus.bitLength() + 7) >> 3);
  }

  private static byte[] encodePkcs1(byte[] digestPrefix, byte[] digest, int emLen) {
    int tLen = digestPrefix.length + digest.length;
    // Eleven covers the leading 00 01, the 00 separator and at least eight 0xFF padding bytes.
    if (emLen < tLen + 11) {
      throw new IllegalArgumentException("emLen too short");
    }

    byte[] em = new byte[emLen];
    int offset = 0;
    em[offset++] = 0;
    em[offset++] = 1;

    // Padding fills whatever the fixed bytes and prefix plus hash leave. With emLen 256 and
    // SHA-256, tLen is 19 + 32 = 51 and psLen is 256 - 51 - 3 = 202.
    int psLen = emLen - tLen - 3;
    for (int i = 0; i < psLen; ++i) {
      em[offset++] = (byte) -1;
    }

    em[offset++] = 0;
    AppContext.copyBytes(digestPrefix, 0, em, offset, digestPrefix.length);
    AppContext.copyBytes(digest, 0, em, offset + digestPrefix.length, digest.length);

    return em;
  }

  @Override
  public final int getSize() {
    int bitLength;
    if (publicKey != null) {
      bitLength = publicKey.modulus.bitLength();
    } else if (privateKey != null) {
      bitLength = privateKey.modulus.bitLength();
    } else {
      bitLength = 0;
    }
    return (bitLength + 7) / 8;
  }

  @Override
  public final void doFinal(byte[] buffer) {
    if (privateKey == null) {
      throw new IllegalStateException();
    }

    // The encoded block is as long as the modulus in bytes, so the value stays below the modulus.
    int emLen = (privateKey.modulus.bitLength() + 7) / 8;
    byte[] message = encodePkcs1(digestPrefix, digest.digest(), emLen);
    byte[] signature = rsaPower(message, privateKey.modulus, privateKey.privateExponent);
    AppContext.copyBytes(signature, 0, buffer, 0, signature.length);
  }

  @Override
  public final void update(byte[] buffer, int byteCount) {
    digest.update(buffer, byteCount);
  }

  @Override
  public final boolean verify(byte[] signature) {
    if (publicKey == null) {
      throw new IllegalStateException();
    }

    int emLen = (publicKey.modulus.bitLength() + 7) / 8;
    // A signature of the wrong length is rejected before any arithmetic.
    if (signature.length != emLen) {
      return false;
    }

    try {
      // Finishing the digest here consumes the data fed through update, so each verify checks only
      // what was streamed since the last finish.
      byte[] digest = this.digest.digest();
      byte[] decrypted = rsaPower(signature, publicKey.modulus, publicKey.publicExponent);
      byte[] message = encodePkcs1(digestPrefix, digest, emLen);
      return ArrayUtil.bytesEqual(decrypted, message);
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public void citrus() {
  }
}
