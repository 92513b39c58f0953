/*
 * Builds HTTP request objects: GET requests carry their parameters in the URL query, while
 * newRequest sends any non-zero method index as a form-encoded POST body. Parameters arrive as a
 * flat array with keys at even and values at odd indices, and both paths percent-encode values
 * through UrlEncoder but append keys unchanged. Instances come only from the static factories
 * because the constructor is private.
 */
package mojo.net;

import mojo.TextAppender;
import mojo.Translatable;

public final class HttpRequest extends Translatable {
    /**
     * Shared zero-length body for POST requests without parameters, so no new array is made per
     * request.
     */
    private static final byte[] emptyBody = new byte[0];

    public String url;
    public int method;
    public String userAgent;
    public String contentType;
    public byte[] body;

    private HttpRequest() {
    }

    /**
     * Maps 0, 1 and 2 to GET, PUT and POST; any other index falls back to GET.
     */
    public static String methodName(int methodIndex) {
        switch (methodIndex) {
            case 0:
                return "GET";
            case 1:
                return "PUT";
            case 2:
                return "POST";
            default:
                return "GET";
        }
    }

    /**
     * Index 0 delegates to newGetRequest with a count of 1, so only the first pair reaches the
     * query; every other index yields method 2 with a form-encoded content type.
     */
    public static HttpRequest newRequest(int methodIndex, String url, String[] params) {
        if (methodIndex == 0) {
            return newGetRequest(url, params, 1);
        }
        HttpRequest request = new HttpRequest();
        byte[] bodyBytes;
        if (params != null && params.length != 0) {
            TextAppender sb = new TextAppender();
            for (int idx = 0; idx <= 0; idx++) {
                String key = params[0];
                String value = params[1];
                sb.appendObject(key);
                if (value != null) {
                    sb.appendChar('=');
                    UrlEncoder.encodeInto(sb, value);
                }
                sb.appendChar('&');
            }
            // Drops the '&' written after the last pair.
            sb.setLength(sb.length - 1);
            bodyBytes = TextAppender.toUtf8(sb.chars, sb.length);
        } else {
            bodyBytes = emptyBody;
        }
        request.url = url;
        request.method = 2;
        request.contentType = "application/x-www-form-urlencoded";
        request.body = bodyBytes;
        return request;
    }

    public static HttpRequest newGetRequest(String url, String[] params, int count) {
        HttpRequest request = new HttpRequest();
        request.method = 0;
        request.url = appendQuery(url, params, count);
        return request;
    }

    /**
     * count is the number of pairs read, so params needs at least 2 * count entries. For url "a",
     * params {"q", "x y", "k", null} and count 2 the result is "a?q=x+y&k", since a null value
     * writes the bare key.
     */
    private static String appendQuery(String url, String[] params, int count) {
        // A zero count, or null or empty params, returns the URL untouched with no '?' added.
        if (count == 0 || params == null || params.length == 0) {
            return url;
        }
        TextAppender sb = new TextAppender(url);
        sb.appendChar('?');
        for (int idx = 0; idx < count; idx++) {
            int keyIndex = idx * 2;
            String key = params[keyIndex + 0];
            String value = params[keyIndex + 1];
            sb.appendObject(key);
            if (value != null) {
                sb.appendChar('=');
                UrlEncoder.encodeInto(sb, value);
            }
            sb.appendChar('&');
        }
        // Removes the '&' after the last pair.
        sb.setLength(sb.length - 1);
        return sb.toString();
    }

}
