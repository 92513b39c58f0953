/*
 * Persists successful HTTP responses as files under the app's cache directory and reads them back
 * into HttpResponse objects. store checks several conditions: the cache directory exists, the
 * request method is 0, the status is 200, and Cache-Control gives a positive max-age. It then maps
 * the URL to a path with fileFor and hands off to writeEntry. writeEntry writes content type,
 * encoding, body length and body to a temporary file, renames it over the target and stamps the
 * file's modification time with the expiry. readEntry decodes the same layout and marks the
 * response as 200, but it does not itself check that expiry timestamp.
 */
package mojo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import mojo.codec.StringUtil;
import mojo.net.HttpRequest;
import mojo.net.HttpResponse;

/**
 * Provides support for reading and writing HTTP resources to the file system.
 *
 * Current cache format:
 *   <hash[2]>/<hash[...]>
 */
final class HttpDiskCache
{
    /**
     * Read from AppContext.activity when the object is constructed, so the activity must exist by
     * then; store returns false if this is null.
     */
    File cacheDir = AppContext.activity.getCacheDir();

    public HttpDiskCache() {}

    public void citrus() {}

    /**
     * Loops because a single read may return fewer bytes than asked; a stream that ends before
     * count bytes raises EOFException, which readEntry turns into a false result.
     */
    private static void readFully(InputStream in, byte[] data, int count)
        throws IOException
    {
        int offset = 0;
        while (count > 0)
        {
            int x = in.read(data, offset, count);
            if (x == -1)
                throw new EOFException();

            count -= x;
            offset += x;
        }
    }

    /**
     * Any exception, including a missing or truncated file, is printed and reported as false; on
     * success the response fields are overwritten with status 200 and the decoded values, and a
     * stored length of zero leaves body null.
     */
    static boolean readEntry(File file, HttpResponse response)
    {
        Exception problem = null;
        FileInputStream input = null;

        try
        {
            input = new FileInputStream(file);

            DataInputStream stream = new DataInputStream(input);
            // The order of fields must match writeEntry: content type, encoding (empty when there
            // is none), body length, then body bytes.
            String contentType = stream.readUTF();
            String encoding = stream.readUTF();
            int expectedSize = stream.readInt();
            byte[] body = null;

            if (expectedSize > 0)
            {
                body = new byte[expectedSize];
                // Reads the body from the FileInputStream rather than the DataInputStream; the
                // position is still right after the length int because DataInputStream keeps no
                // buffer of its own.
                readFully(input, body, expectedSize);
            }

            response.statusCode = HttpURLConnection.HTTP_OK;
            response.contentType = contentType;
            response.contentEncoding = encoding;
            response.body = body;
        }
        catch (Exception ex)
        {
            problem = ex;
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception ex)
                {
                }
            }
        }

        if (problem != null)
        {
            problem.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * maxAge is in seconds and becomes an absolute expiry: now plus maxAge times 1000, computed in
     * long so large ages cannot overflow int; for example maxAge 3600 puts the expiry one hour
     * ahead.
     */
    private static boolean writeEntry(File file, HttpResponse response, int maxAge)
    {
        // Delete existing file.
        if (file.exists() && !file.delete())
            return false;

        // Set the response expiry.
        long lastModified = System.currentTimeMillis() + maxAge * 1000L;

        // Atomically generate the file.
        File temporary = new File(file.getAbsolutePath() + ".tmp");
        // Writing to a ".tmp" sibling first means a reader never sees a half-written entry under
        // the real name; only a successful rename exposes it.
        FileOutputStream output = null;

        try
        {
            output = new FileOutputStream(temporary);

            byte[] body = response.body;
            String contentType = response.contentType;
            String encoding = response.contentEncoding;

            DataOutputStream stream = new DataOutputStream(output);
            stream.writeUTF(contentType);
            // writeUTF cannot take null, so a missing encoding is stored as an empty string, which
            // readEntry then returns as the encoding.
            stream.writeUTF(encoding != null ? encoding : "");
            if (body == null)
                stream.writeInt(0);
            else
            {
                stream.writeInt(body.length);
                stream.write(body);
            }

            // Closed before the rename so the data is flushed; the second close in finally is a
            // no-op for FileOutputStream.
            output.close();

            if (!temporary.renameTo(file))
                return false;

            // The result reports whether the expiry timestamp could be set; a false here still
            // leaves the renamed file in place.
            return file.setLastModified(lastModified);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }

        return false;
    }

    /**
     * Any unparsable text gives -1, including an empty string when "max-age=" has no digits after
     * it, or a digit run too long for an int.
     */
    private static int parseMaxAge(String s)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch (Exception ignored)
        {
            return -1;
        }
    }

    /**
     * Hashes the UTF-8 bytes of the URL with AppContext.digest and splits the hex form: the first
     * two characters name a subdirectory and the rest the file name, so hex "ab12..." maps to
     * cacheDir/ab/12... .
     */
    final File fileFor(String url)
    {
        byte[] data = StringUtil.encodeUtf8(url);
        byte[] d = AppContext.digest(data, data.length);

        String hex = StringUtil.toHex(d);
        String sub = hex.substring(0, 2);
        String relative = hex.substring(2);

        return new File(cacheDir, sub + File.separator + relative);
    }

    /** Stores the response to disk, returning true if successful. */
    public final boolean store(HttpURLConnection connection, HttpRequest request, HttpResponse response)
    {
        // Check that the cache has been initialized.
        File cacheDir = this.cacheDir;
        if (cacheDir == null)
            return false;

        // Only cache requests using the default method.
        int requestMethod = request.method;
        // Only method value 0 is treated as the default method and cached.
        if (requestMethod != 0)
            return false;

        // Only cache successful responses.
        int responseCode = response.statusCode;
        if (responseCode != HttpURLConnection.HTTP_OK)
            return false;

        // Extract the maximum age from the headers.
        int maxAge = -1;
        String cacheControl = connection.getHeaderField("Cache-Control");

        if (cacheControl != null)
        {
            String maxAgeKey = "max-age=";
            // Only the digits directly after the first "max-age=" are used; "public, max-age=300,
            // must-revalidate" yields 300, while "max-age=abc" yields -1.
            int index = cacheControl.indexOf(maxAgeKey);

            if (index != -1)
            {
                index += maxAgeKey.length();

                int endIndex = cacheControl.length();
                for (int i = index; i < endIndex; i++)
                {
                    char c = cacheControl.charAt(i);
                    if (!Character.isDigit(c))
                    {
                        endIndex = i;
                        break;
                    }
                }

                maxAge = parseMaxAge(cacheControl.substring(index, endIndex));
                if (maxAge < 0)
                    maxAge = -1;
            }
        }

        // A missing, zero or unparsable max-age means the response is not stored.
        if (maxAge <= 0)
            return false;

        File file = fileFor(request.url);
        File folder = file.getParentFile();
        if (folder == null)
            return false;

        // The two-character subdirectory is created on first use.
        if (!folder.exists() && !folder.mkdirs())
            return false;

        return writeEntry(file, response, maxAge);
    }
}
