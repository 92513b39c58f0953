/*
 * Performs one HTTP request for a NetTask. A GET request (method 0) is answered from a disk cache
 * when the cache holds an unexpired entry; otherwise the request is fetched on a new worker
 * thread. start is allowed only while state is 0. A cache hit dispatches code 3 at once on the
 * caller's thread. A fetch moves state to 1 and then to 2 or 3, and posts code 3 for status 200, 1
 * for any other outcome and 2 for cancellation through CallbackTask.post. fetch is static
 * synchronized, so fetches from all tasks run one at a time, and all instances share one cache.
 */
package mojo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;

import mojo.codec.CallbackTask;
import mojo.codec.ObjectList2;
import mojo.net.HttpRequest;
import mojo.net.HttpResponse;
import mojo.net.NetTask;

final class HttpRequestTask extends NetTask implements Runnable {
   private static HttpDiskCache cache;
   private int state;
   private Thread worker;

   public HttpRequestTask(HttpRequest request, HttpResponse response) {
      super(request, response);
      // The first task creates the shared cache and turns on redirect following for every
      // HttpURLConnection in the process.
      if(cache == null) {
         cache = new HttpDiskCache();
         HttpURLConnection.setFollowRedirects(true);
      }

   }

   /**
    * Reads until length bytes have arrived or the stream ends, and returns the count read, which
    * falls short of length only at end of stream.
    */
   private static int readFully(InputStream stream, byte[] buffer, int length) throws IOException {
      int offset = 0;

      while(length > 0) {
         int read = stream.read(buffer, offset, length);
         if(read == -1) {
            break;
         }

         length -= read;
         offset += read;
      }

      return offset;
   }

   private static synchronized void fetch(HttpRequest request, HttpResponse response) {
      HttpURLConnection connection = null;
      response.contentType = null;
      response.body = null;
      // These defaults remain when the request fails before a response code arrives, so such a
      // failure reads as status 400 with no body.
      response.statusCode = 400;

      try {
         connection = (HttpURLConnection)(new URL(request.url)).openConnection();
         byte[] body = request.body;
         connection.setDoInput(true);
         connection.setUseCaches(false);
         connection.setRequestMethod(HttpRequest.methodName(request.method));
         String userAgent = request.userAgent;
         if(userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
         }

         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         if(body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.contentType);
            connection.setRequestProperty("Content-Length", Integer.toString(body.length));
         }

         connection.connect();
         if(body != null) {
            OutputStream output = connection.getOutputStream();
            output.write(body);
            output.close();
         }

         int status = response.statusCode = connection.getResponseCode();
         String contentType = connection.getContentType();
         String contentEncoding = connection.getContentEncoding();
         // without an encoding header, take the charset from the content type
         if(contentEncoding == null && contentType != null) {
            int charsetIndex = contentType.indexOf("charset=");
            if(charsetIndex != -1) {
               // For "text/html; charset=utf-8" this yields the encoding "utf-8" and the content
               // type "text/html".
               contentEncoding = contentType.substring(charsetIndex + 8);
               int separator = contentType.indexOf(";");
               contentType = contentType.substring(0, separator != -1?separator:charsetIndex);
            }
         }

         response.contentType = contentType;
         response.contentEncoding = contentEncoding;
         InputStream input;
         if(status == HttpURLConnection.HTTP_OK) {
            input = connection.getInputStream();
         } else {
            // Non-200 responses read the error body, which may be absent, and body then stays
            // null.
            input = connection.getErrorStream();
         }

         if(input != null) {
            response.body = readAll(input, connection.getContentLength());
            input.close();
         }

         // Runs for every response that got this far, whatever its status.
         cache.store(connection, request, response);
      } catch (Exception e) {
         // network and I/O errors are not reported further
      } finally {
         if(connection != null) {
            connection.disconnect();
         }
      }
   }

   static byte[] readAll(InputStream stream, int length) throws IOException {
      // With a known length the array is exact, and if the stream ends early the unread tail stays
      // zero.
      if(length >= 0) {
         byte[] data = new byte[length];
         readFully(stream, data, length);
         return data;
      } else {
         // unknown length: read in 4096-byte chunks until a chunk comes back short
         ObjectList2 chunks = new ObjectList2();
         int total = 0;

         int read;
         do {
            byte[] chunk = new byte[4096];
            chunks.add(chunk);
            read = readFully(stream, chunk, 4096);
            total += read;
         } while(read >= 4096);

         byte[] data = new byte[total];
         int chunkCount = chunks.size;

         for(int i = 0; i < chunkCount; ++i) {
            byte[] chunk = (byte[])chunks.elements[i];
            // Every chunk but the last is full: 5000 bytes fill one 4096-byte chunk and leave 904
            // in the second, copied at offsets 0 and 4096. A length that is an exact multiple of
            // 4096 costs one extra empty chunk.
            int count = Math.min(total, 4096);
            System.arraycopy(chunk, 0, data, i * 4096, count);
            total -= count;
         }

         return data;
      }
   }

   @Override
   public final void start() {
      if(this.state != 0) {
         throw new IllegalStateException();
      } else {
         HttpDiskCache diskCache = cache;
         HttpRequest request = this.request;
         HttpResponse response = this.response;
         File cacheDir = diskCache.cacheDir;
         boolean cached = false;
         if(cacheDir != null && request.method == 0) {
            File file = diskCache.fileFor(request.url);
            if(file.isFile() && file.canRead()) {
               // a cache file whose modification time has passed is expired
               if(System.currentTimeMillis() > file.lastModified()) {
                  file.delete();
               } else {
                  // readEntry reports whether it filled the response, and a failed read falls
                  // through to a network fetch.
                  cached = HttpDiskCache.readEntry(file, response);
               }
            }
         }

         if(cached) {
            // state stays 0 on this path.
            this.dispatch(3, null);
         } else {
            this.state = 1;
            this.worker = new Thread(this);
            this.worker.start();
         }

      }
   }

   @Override
   public void citrus() {
   }

   @Override
   public final void run() {
      try {
         fetch(this.request, this.response);
         // The worker reference is cleared only when fetch returns normally.
         this.worker = null;
      } catch (CancellationException e) {
         this.state = 3;
         CallbackTask.post(this, 2, null);
         return;
      } catch (Throwable e) {
         // the outcome is reported through the response status code
      }

      this.state = 2;
      if(this.response.statusCode == HttpURLConnection.HTTP_OK) {
         this.state = 2;
         CallbackTask.post(this, 3, null);
         return;
      }

      this.state = 2;
      CallbackTask.post(this, 1, null);
   }
}
