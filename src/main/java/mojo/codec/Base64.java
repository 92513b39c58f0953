/*
 * Converts bytes to and from Base64 text. Each public method first calls init, which fills the
 * shared lookup tables once. encode always writes the URL-safe alphabet ('-' and '_') with no '='
 * padding. decode accepts either alphabet, strips trailing '=' and rebuilds bytes from groups of
 * four characters.
 */
package mojo.codec;

public final class Base64 {
    private static char[] encodeTable;
    private static char[] urlEncodeTable;
    private static byte[] decodeTable;

    /**
     * Encodes the first len bytes of data. For example, 4 bytes give one full group of four
     * characters plus two for the leftover byte, six in all.
     */
    public static String encode(byte[] data, int len) {
        init();
        return encodeBlocks(urlEncodeTable, data, 0, len);
    }

    private static String encodeBlocks(char[] encodeTable, byte[] data, int offset, int len) {
        final int end = offset + len;
        // Sized for padded output, but only the o characters actually written are returned, so '='
        // never appears.
        final char[] out = new char[((len + 2) / 3) * 4];
        int o = 0;
        int i = offset;
        for (int n = len - (len % 3); i < offset + n; i += 3) {
            final byte x = data[i + 0];
            final byte y = data[i + 1];
            final byte z = data[i + 2];
            out[o++] = encodeTable[0x3f & (x >> 2)];
            // Shifting a negative byte right brings in sign bits, and the 0x0f mask drops them.
            // The outer 0x3f keeps the low four bits of x as the top of the six.
            out[o++] = encodeTable[0x3f & ((x << 4) | ((y >> 4) & 0x0f))];
            out[o++] = encodeTable[0x3f & ((y << 2) | ((z >> 6) & 0x03))];
            out[o++] = encodeTable[0x3f & z];
        }
        // One leftover byte yields two characters; two leftover bytes yield three.
        if (i + 1 == end) {
            final byte x = data[i + 0];
            out[o++] = encodeTable[0x3f & (x >> 2)];
            out[o++] = encodeTable[0x3f & (x << 4)];
        } else if (i + 2 == end) {
            final byte x = data[i + 0];
            final byte y = data[i + 1];
            out[o++] = encodeTable[0x3f & (x >> 2)];
            out[o++] = encodeTable[0x3f & ((x << 4) | ((y >> 4) & 0x0f))];
            out[o++] = encodeTable[0x3f & (y << 2)];
        }
        return new String(out, 0, o);
    }

    // must be called at the start of any public static method
    private static void init() {
        if (decodeTable != null) return;
        encodeTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
        decodeTable = new byte[256];
        for (int i = 0; i < decodeTable.length - 1; ++i) decodeTable[i] = -1; // the last entry stays 0
        for (int i = 0; i < encodeTable.length; ++i) decodeTable[encodeTable[i]] = (byte) i;
        urlEncodeTable = encodeTable.clone();
        // The URL-safe copy differs only in the last two symbols, and decodeTable maps both
        // spellings to 62 and 63.
        urlEncodeTable[62] = '-';
        urlEncodeTable[63] = '_';
        decodeTable['-'] = 62;
        decodeTable['_'] = 63;
        decodeTable[' '] = -2; // whiteSpace
        decodeTable['\n'] = -2;
        decodeTable['\r'] = -2;
        decodeTable['\t'] = -2;
    }

    public static byte[] decode(String data) {
        init();
        final byte[] table = decodeTable;
        int len = data.length();
        while (len > 0 && data.charAt(len - 1) == '=') len--;
        // bytes short of a full group of three in the last, partial block
        final int missing = Math.min(3, 4 - (len & 3));
        // Example: 6 characters leave len & 3 = 2, so missing is 2, n is 1 and the result holds 4
        // bytes. 8 characters give missing 3 and exactly 6 bytes.
        final int n = len / 4;
        byte[] b = new byte[n * 3 + (3 - missing)];
        int j = 0;
        for (int i = 0; i < n; i++) {
            // The & 0xff keeps any char inside the 256-entry table.
            byte b0 = table[data.charAt(j++) & 0xff];
            byte b1 = table[data.charAt(j++) & 0xff];
            byte b2 = table[data.charAt(j++) & 0xff];
            byte b3 = table[data.charAt(j++) & 0xff];
            b[i * 3] = (byte) ((b0 << 2 & 0xFC) | (b1 >> 4 & 0x03));
            b[i * 3 + 1] = (byte) ((b1 << 4 & 0xF0) | (b2 >> 2 & 0x0F));
            b[i * 3 + 2] = (byte) ((b2 << 6 & 0xC0) | (b3 & 0x3F));
        }
        // A two-character tail carries one byte and a three-character tail two; a single leftover
        // character adds nothing.
        if (j + 2 == len) {
            final byte b0 = table[data.charAt(j++) & 0xff];
            final byte b1 = table[data.charAt(j++) & 0xff];
            b[b.length - 1] = (byte) ((b0 << 2 & 0xFC) | (b1 >> 4 & 0x03));
        } else if (j + 3 == len) {
            final byte b0 = table[data.charAt(j++) & 0xff];
            final byte b1 = table[data.charAt(j++) & 0xff];
            final byte b2 = table[data.charAt(j++) & 0xff];
            b[b.length - 2] = (byte) ((b0 << 2 & 0xFC) | (b1 >> 4 & 0x03));
            b[b.length - 1] = (byte) ((b1 << 4 & 0xF0) | (b2 >> 2 & 0x0F));
        }
        return b;
    }
}
