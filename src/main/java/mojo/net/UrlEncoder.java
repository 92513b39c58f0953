/*
 * Percent-encodes text for URL queries and form bodies: letters, digits and "-_.*" pass through,
 * spaces become '+', and every other char is written as the percent-escaped bytes of its UTF-8
 * form.
 */
package mojo.net;

import mojo.NumberUtils;
import mojo.TextAppender;

public final class UrlEncoder {
    // Percent-encodes a char as its UTF-8 bytes; NUL is written as the two-byte form
    private static void writeEncodedChar(TextAppender writer, char c) {
        // For 'é' (U+00E9) the two-byte branch gives b2 = 0xC3 and b1 = 0xA9, so the output is '%'
        // C3 then '%' A9, with digits as appendHexInt writes them. b0 is the last byte written in
        // every branch.
        int b0;
        int b1;
        int b2;
        if (c > '\0' && c <= '\u007f') {
            b0 = c;
        } else if (c == '\0' || (c >= '\u0080' && c <= '\u07ff')) {
            b2 = c >> 6 & 0x1f | 0xc0;
            b1 = c & 0x3f | 0x80;
            b0 = b1;
            NumberUtils.appendHexInt(writer.push('%'), b2);
        } else {
            b2 = c >> 12 & 0xf | 0xe0;
            b1 = c >> 6 & 0x3f | 0x80;
            b0 = c & 0x3f | 0x80;
            NumberUtils.appendHexInt(writer.push('%'), b2);
            NumberUtils.appendHexInt(writer.push('%'), b1);
        }
        NumberUtils.appendHexInt(writer.push('%'), b0);
    }

    public static void encodeInto(TextAppender writer, String text) {
        int length = text.length();
        for (int idx = 0; idx < length; ++idx) {
            char c = text.charAt(idx);
            if (c == ' ') {
                c = '+';
            } else if (!isUnreserved(c)) {
                writeEncodedChar(writer, c);
                continue;
            }
            writer.push(c);
        }
    }

    private static boolean isUnreserved(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*';
    }

}
