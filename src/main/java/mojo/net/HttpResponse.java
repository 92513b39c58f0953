/*
 * Holds a response's status, content headers and raw body; getBodyText decodes the body as UTF-8
 * and gives an empty string when the body is null.
 */
package mojo.net;

import mojo.Translatable;
import mojo.codec.StringUtil;

public final class HttpResponse extends Translatable {
    public int statusCode;
    public String contentType;
    public String contentEncoding;
    public byte[] body;

    public final String getBodyText() {
        byte[] bytes = body;
        if (bytes == null) {
            return "";
        }
        return StringUtil.decodeUtf8(bytes, bytes.length);
    }

    @Override
    public void citrus() {
    }

}
