/*
 * Signs outgoing request payloads and checks signed responses. initKeys must run first: it seeds
 * the nonce generator, keys an HMAC signer with the device UDID and builds an RSA verifier from an
 * embedded public key. signRequest adds a random nonce to the caller's map, serializes it as JSON,
 * masks it with xorMask, signs the masked bytes and passes base64(payload).base64(signature) under
 * the name "sc". verifySignature takes a response in the same form, checks it with the verifier,
 * unmasks and parses it, and accepts it only if its nonce matches the one in that same map.
 */
package mojo.social;

import java.math.BigInteger;
import java.security.SecureRandom;

import mojo.AppContext;
import mojo.TextAppender;
import mojo.crypto.Digest;
import mojo.crypto.Hmac;
import mojo.crypto.RsaPublicKey;
import mojo.crypto.RsaSigner;
import mojo.crypto.Sha1Digest;
import mojo.crypto.Sha1Prng;
import mojo.crypto.Signer;
import mojo.net.HttpRequest;
import mojo.net.Json;
import mojo.codec.Base64;
import mojo.codec.ObjectHashMap;
import mojo.codec.StringUtil;

public final class RequestSigner {
    public static Signer signer;
    public static Signer verifier;
    /**
     * Sha1Prng whose state bytes supply nonces; its output array serves as an 8-byte scratch
     * buffer.
     */
    public static Sha1Prng nonceSource;
    private static final String[] signedFields = new String[4];

    public static HttpRequest signRequest(int method, String url, ObjectHashMap objectHashMap) {
        // Copies the next 8 bytes of PRNG state into output, refilling state whenever position
        // reaches its end; if state were 20 bytes and position 16, 4 bytes are copied, nextState
        // runs and 4 more come from the start, leaving position 4.
        byte[] output = nonceSource.output;
        Sha1Prng sha1Prng = nonceSource;
        int position = sha1Prng.position;
        if (position >= sha1Prng.state.length) {
            sha1Prng.nextState();
            position = 0;
        }
        int copied = 0;
        while (copied < 8) {
            int min = Math.min(sha1Prng.state.length - position, 8 - copied);
            AppContext.copyBytes(sha1Prng.state, position, output, 0 + copied, min);
            copied += min;
            position += min;
            if (position >= sha1Prng.state.length) {
                sha1Prng.nextState();
                position = 0;
            }
        }
        // Saved so the next call continues after the bytes just used.
        nonceSource.position = position;
        long nonce = 0;
        for (int k = 0; k < 8; k++) {
            // Packs the 8 bytes big-endian into one long; & 255 stops negative bytes from
            // sign-extending.
            nonce = (nonce << 8) | ((long) (nonceSource.output[k] & 255));
        }
        // The nonce is written into the caller's map, which verifySignature later compares with
        // the response.
        objectHashMap.put("nonce", Long.toHexString(nonce));
        TextAppender textAppender = new TextAppender();
        Json.writeValue(textAppender, 0, objectHashMap);
        byte[] encodeUtf8 = StringUtil.encodeUtf8(textAppender.toString());
        // Masking happens before signing, so the HMAC covers the masked bytes that are sent.
        xorMask(encodeUtf8, 0, encodeUtf8.length);
        signer.update(encodeUtf8, encodeUtf8.length);
        byte[] signature = signer.sign();
        textAppender = new TextAppender();
        textAppender.appendObject(Base64.encode(encodeUtf8, encodeUtf8.length));
        textAppender.appendChar('.');
        textAppender.appendObject(Base64.encode(signature, signature.length));
        String token = textAppender.toString();
        String[] strArr = signedFields;
        // Name and value pair handed to newRequest.
        strArr[0] = "sc";
        strArr[1] = token;
        return HttpRequest.newRequest(method, url, signedFields);
    }

    public static ObjectHashMap verifySignature(ObjectHashMap input, String text) {
        if (text == null) {
            return null;
        } else {
            text = text.trim();
            byte[] combined = null;
            // Splits at the first '.'; text without one fails.
            int dotIndex = text.indexOf('.');
            if (dotIndex != -1) {
                byte[] part1 = Base64.decode(text.substring(0, dotIndex));
                byte[] part2 = Base64.decode(text.substring(dotIndex + 1));
                verifier.update(part1, part1.length);
                // The payload is accepted only if the signature verifies over its still-masked
                // bytes.
                if (verifier.verify(part2)) {
                    combined = part1;
                }
            }

            if (combined == null) {
                return null;
            } else {
                // xorMask is its own inverse, so the same call that masked the payload unmasks it.
                xorMask(combined, 0, combined.length);
                ObjectHashMap objectHashMap = Json.parseObject(StringUtil.decodeUtf8(combined, combined.length));
                if (objectHashMap == null) {
                    return null;
                } else {
                    // Binds the response to the request: its nonce must equal the one signRequest
                    // put into input.
                    if (AppContext.equalsSafe(Json.getString(objectHashMap, "nonce"), input.get("nonce"))) {
                        return objectHashMap;
                    } else {
                        return null;
                    }
                }
            }
        }
    }

    public static void initKeys() {
        // Seeded from SecureRandom on each initKeys call.
        nonceSource = new Sha1Prng(new SecureRandom().nextLong());
        
        Digest digest = new Sha1Digest();
        byte[] udidBytes = StringUtil.encodeLatin1(AppContext.getUdid());
        // The HMAC key is the UDID encoded as Latin-1 bytes.
        signer = new Hmac(digest, udidBytes);
        
        Digest digest2 = new Sha1Digest();
        String publicKey = "AIxflYD87TkWMM3LSqjFzKBU0LabPut1MNZWSSVtstNfoUJeB6S1U4aXPwW9oaCDe-xCr_gyMuYzJcLjnz8qfY8.AQAB";
        
        // The key string holds the base64 modulus and exponent separated by '.'.
        int dotIndex = publicKey.indexOf('.');
        String modulus = publicKey.substring(0, dotIndex);
        String exponent = publicKey.substring(dotIndex + 1);
        
        // BigInteger reads each decoded byte array as a big-endian two's-complement number.
        BigInteger modProduct = new BigInteger(Base64.decode(modulus));
        BigInteger pubExponent = new BigInteger(Base64.decode(exponent));
        RsaPublicKey rsaKey = new RsaPublicKey(modProduct, pubExponent);
        
        verifier = new RsaSigner(digest2, rsaKey);
    }

    // XORs the bytes in place with a multiply-with-carry keystream.
    private static void xorMask(byte[] data, int offset, int length) {
        // The seeds are constants, so every call produces the same keystream and applying the mask
        // twice restores the data.
        int seed1 = 15285;
        int seed2 = 29943;
        // For length 10 there are 2 four-byte blocks and a remainder of 2 bytes.
        int blockCount = length / 4;
        int remainder = length & 3;
        
        int p = offset;
        
        for (int k = 0; k < blockCount; k++) {
            int mask = (seed2 << 16) + seed1;
            int b0 = (int) (mask >> 0);
            int b1 = (int) (mask >> 8);
            int b2 = (int) (mask >> 16);
            int b3 = (int) (mask >> 24);
            
            // Compound XOR keeps only the low 8 bits of each shifted word, so each block takes the
            // mask's bytes lowest first.
            data[p++] ^= b0;
            data[p++] ^= b1;
            data[p++] ^= b2;
            data[p++] ^= b3;
            
            // Each half becomes its low 16 bits times a multiplier plus its previous high 16 bits.
            seed2 = (seed2 >> 16 & 65535) + (seed2 & 65535) * 36969;
            seed1 = (seed1 >> 16 & 65535) + (seed1 & 65535) * 18000;
        }
        
        // The trailing 1 to 3 bytes use the next word in the sequence, again lowest byte first.
        int sequence = (seed2 << 16) + seed1;
        for (int j = 0; j < remainder; j++) {
            data[p++] ^= (int) (sequence >> j * 8);
        }
    }
}
