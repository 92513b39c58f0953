/*
 * Keys a digest by the HMAC construction. The constructor builds 64-byte inner and outer pads and
 * primes the digest with the inner pad. update then streams the message into that digest. doFinal
 * wraps the inner hash in an outer hash and primes the digest again for the next message.
 */
package mojo.crypto;

import mojo.AppContext;
import mojo.codec.ArrayUtil;

/**
 * A signer that uses the HMAC construction to transform a given digest into a signing function.
 */
public final class Hmac extends Signer {
  private Digest digest;
  private byte[] key;
  private byte[] innerPad;
  private byte[] outerPad;

  public Hmac(Digest digest, byte[] key) {
    this.digest = digest;

    this.key = new byte[digest.getDigestSize()];
    // Keys longer than the 64-byte pads are first hashed down to the digest size, and the pads are
    // built from that hash.
    if (key.length > 64) {
      digest.reset();
      digest.update(key, key.length);
      digest.doFinal(this.key);
      key = this.key;
    }

    innerPad = new byte[64];
    outerPad = new byte[64];

    // XOR the inner and outer pads.
    AppContext.copyBytes(key, 0, innerPad, 0, key.length);
    AppContext.copyBytes(key, 0, outerPad, 0, key.length);
    for (int i = 0; i < 64; ++i) {
      innerPad[i] ^= 0x36;
      outerPad[i] ^= 0x5c;
    }

    feedInnerPad();
  }

  private void feedInnerPad() {
    digest.reset();
    digest.update(innerPad, innerPad.length);
  }

  @Override
  public final int getSize() {
    return digest.getDigestSize();
  }

  @Override
  public final void doFinal(byte[] buffer) {
    // The key buffer is reused as scratch for the inner hash. This relies on doFinal leaving the
    // digest reset, as Sha1Digest.doFinal does, so the outer hash covers only outerPad and the
    // inner hash.
    digest.doFinal(key);

    digest.update(outerPad, outerPad.length);
    digest.update(key, key.length);
    digest.doFinal(key);

    AppContext.copyBytes(key, 0, buffer, 0, key.length);
    feedInnerPad();
  }

  @Override
  public final void update(byte[] buffer, int byteCount) {
    digest.update(buffer, byteCount);
  }

  @Override
  public final boolean verify(byte[] referenceSignature) {
    // sign runs doFinal, which also re-primes the inner pad, so the signer is ready for a new
    // message after verifying.
    return ArrayUtil.bytesEqual(referenceSignature, sign());
  }

  @Override
  public void citrus() {
  }
}
