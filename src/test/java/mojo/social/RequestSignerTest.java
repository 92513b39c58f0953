/*
 * Checks the request signer against the JDK's crypto. Each test first sets a device id, then calls
 * initKeys. A signed POST carries one form field, sc: the base64url masked payload, a dot, then
 * the base64url HMAC-SHA1 of those masked bytes keyed by the device id. Each request gets a new
 * nonce in its params. verifySignature accepts a reply only when its RSA-SHA1 signature matches
 * the verifier's key and its nonce matches the request's.
 */
package mojo.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.provider.Settings;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import mojo.AppContext;
import mojo.codec.ObjectHashMap;
import mojo.crypto.RsaPublicKey;
import mojo.crypto.RsaSigner;
import mojo.crypto.Sha1Digest;
import mojo.crypto.Sha1Prng;
import mojo.net.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server's trust rests on these: requests carry an HMAC of their payload, replies an RSA signature. */
@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {
    /**
     * The token uses the URL-safe alphabet, so the plain decoder would reject its "-" and "_".
     */
    private static final Base64.Decoder B64 = Base64.getUrlDecoder();

    @Before
    public void keys() {
        AppContext.activity = Robolectric.buildActivity(Activity.class).get();
        // A fixed ANDROID_ID gives AppContext.getUdid the same value on every run, and initKeys
        // runs after it is set.
        Settings.Secure.putString(AppContext.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f9a2b3c4d6e7f");
        RequestSigner.initKeys();
    }

    /** Returns the masked payload of a signed POST, after checking the MAC it carries. */
    private static byte[] signedPayload(ObjectHashMap params) throws Exception {
        HttpRequest request = RequestSigner.signRequest(2, "http://server/me/agent", params);
        String form = new String(request.body, StandardCharsets.UTF_8);
        // The body holds only the sc field, so the token is everything after "sc=", URL-decoded.
        String token = URLDecoder.decode(form.substring("sc=".length()), "UTF-8");
        // Base64url has no dot, so the first dot separates the masked payload from its MAC.
        int dot = token.indexOf('.');
        byte[] masked = B64.decode(token.substring(0, dot));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(AppContext.getUdid().getBytes(StandardCharsets.ISO_8859_1), "HmacSHA1"));
        // The MAC is recomputed over the masked bytes, not the plain JSON, with the device id's
        // ISO-8859-1 bytes as the key.
        assertArrayEquals(mac.doFinal(masked), B64.decode(token.substring(dot + 1)));
        return masked;
    }

    @Test
    public void requestsCarryTheDeviceKeyedHmacOfTheirPayload() throws Exception {
        // Payloads across SHA-1's block and padding boundaries, one after another on one signer.
        String previousNonce = null;
        for (int length = 0; length < 80; length++) {
            ObjectHashMap params = new ObjectHashMap();
            params.put("name", "n".repeat(length));
            signedPayload(params);
            // signRequest writes the nonce into params, which lets each nonce be compared with the
            // last. previousNonce starts null, so the first check passes.
            assertNotEquals(previousNonce, params.get("nonce"));
            previousNonce = (String) params.get("nonce");
        }
    }

    @Test
    public void theFirstNonceIsTheDigestOfTheSeededState() throws Exception {
        for (long seed : new long[] {1, 2}) {
            // A seeded generator makes the nonce predictable. The expected value is the first 8
            // bytes of SHA-1 of its state, read big-endian and printed as hex without leading
            // zeros.
            RequestSigner.nonceSource = new Sha1Prng(seed);
            // The digest is taken before signing, which draws the nonce from this source.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(RequestSigner.nonceSource.state);
            ObjectHashMap params = new ObjectHashMap();
            signedPayload(params);
            assertEquals(Long.toHexString(ByteBuffer.wrap(digest).getLong()), params.get("nonce"));
        }
    }

    @Test
    public void repliesPassOnlyWithTheKeysSignatureAndTheRequestsNonce() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        KeyPair key = generator.generateKeyPair(), other = generator.generateKeyPair();
        ObjectHashMap request = new ObjectHashMap();
        request.put("name", "Zoë \"€\" </b>\n😀");
        // The masked request payload stands for a reply: masked JSON holding the same nonce.
        byte[] reply = signedPayload(request);

        // Before the verifier is replaced, the signer's built-in key refuses a signature from the
        // generated key.
        assertNull("the maker's key refuses another key's signature", RequestSigner.verifySignature(request, signed(reply, key)));
        // The verifier is rebuilt from the generated public key's modulus and exponent.
        RequestSigner.verifier = new RsaSigner(new Sha1Digest(), new RsaPublicKey(((RSAPublicKey) key.getPublic()).getModulus(),
                ((RSAPublicKey) key.getPublic()).getPublicExponent()));
        ObjectHashMap accepted = RequestSigner.verifySignature(request, signed(reply, key));
        // Quotes, non-ASCII letters, a newline and an emoji survive masking, JSON and verification
        // unchanged.
        assertEquals("Zoë \"€\" </b>\n😀", accepted.get("name"));
        assertNull(RequestSigner.verifySignature(request, signed(reply, other)));
        String good = signed(reply, key);
        byte[] tampered = reply.clone();
        // Flipping the low bit of byte 3 while keeping the original signature must make
        // verification fail.
        tampered[3] ^= 1;
        assertNull(RequestSigner.verifySignature(request, b64(tampered) + good.substring(good.indexOf('.'))));
        ObjectHashMap later = new ObjectHashMap();
        later.put("nonce", "1");
        // A request holding a different nonce refuses a reply that is otherwise valid.
        assertNull("a replayed reply", RequestSigner.verifySignature(later, good));
        // After the refusals, the same good reply still verifies, so no refusal left state behind.
        assertEquals("no state kept from the refusals", accepted.get("name"), RequestSigner.verifySignature(request, good).get("name"));
    }

    /**
     * Builds a reply token in the request's shape: base64url payload, a dot, then the base64url
     * SHA1withRSA signature, both without padding.
     */
    private static String signed(byte[] payload, KeyPair key) throws Exception {
        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initSign(key.getPrivate());
        rsa.update(payload);
        return b64(payload) + "." + b64(rsa.sign());
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
