/*
 * Starts a loopback HTTP server that counts each request and sets Cache-Control by path. get sends
 * one GET through the engine's net task, pumps pending tasks until the task reports an event, and
 * then checks the body. It also checks whether the server was reached, which tells a disk answer
 * from a fetch. The test makes paired requests per path, then ages the single stored entry and
 * expects one more fetch before disk answers resume.
 */
package mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import mojo.net.HttpRequest;
import mojo.net.HttpResponse;
import mojo.net.NetTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GET replies are kept on disk for their max-age and answered from there; others are fetched each time. */
@RunWith(RobolectricTestRunner.class)
public class HttpDiskCacheTest {
    /**
     * Raised by the server handler on each request. get compares it before and after the request:
     * unchanged means the reply came from disk, one more means it came from the server.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Set only after the server starts, because the port is picked by the system.
     */
    private String base;

    private HttpResponse get(String path, boolean fromDisk) throws Exception {
        int before = hits.get();
        HttpResponse response = new HttpResponse();
        NetTask task = AppContext.createNetTask(HttpRequest.newGetRequest(base + path, null, 0), response);
        // An array, so that the anonymous listener can write to it. 0 means no event has arrived
        // yet.
        int[] outcome = {0};
        task.addListener(new Listener() {
            @Override
            public void onEvent(int type, Object source, Object data) {
                outcome[0] = type;
            }
        });
        task.start();
        // The test runs AppContext's pending tasks itself on each 5 ms pass. It stops at the first
        // event or after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; outcome[0] == 0 && System.currentTimeMillis() < end; Thread.sleep(5)) {
            AppContext.runPendingTasks();
        }
        // Every request, from disk or not, must end with event type 3.
        assertEquals(3, outcome[0]);
        assertEquals(body(path), new String(response.body, StandardCharsets.UTF_8));
        assertEquals(path + (fromDisk ? " from disk" : " from the server"), fromDisk ? before : before + 1, hits.get());
        return response;
    }

    /** A reply's body; /big's is sent in chunks, without a length. */
    private static String body(String path) {
        // /big is 10,000 bytes. Every other path answers with its own path as the body.
        return path.equals("/big") ? "0123456789".repeat(1000) : path;
    }

    @Test
    public void repliesAreKeptForTheirMaxAge() throws Exception {
        AppContext.activity = Robolectric.buildActivity(Activity.class).get();
        // Port 0 lets the system choose a free port. A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // Only /kept allows storing for 600 seconds. /zero expires at once and every other
            // path is no-store.
            exchange.getResponseHeaders().set("Cache-Control", path.equals("/kept") ? "public, max-age=600" : path.equals("/zero") ? "max-age=0" : "no-store");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            byte[] body = body(path).getBytes(StandardCharsets.UTF_8);
            // A length of 0 makes HttpServer send the body chunked, so /big arrives without
            // Content-Length.
            exchange.sendResponseHeaders(200, path.equals("/big") ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        get("/kept", false);
        get("/kept", true);
        get("/zero", false);
        get("/zero", false);
        get("/none", false);
        get("/none", false);
        get("/big", false);

        // Once its max-age has passed, the kept reply is fetched again.
        File[] entries = new File(AppContext.activity.getCacheDir().listFiles(File::isDirectory)[0].getPath()).listFiles();
        // Seven requests left one entry: only /kept was stored.
        assertEquals(1, entries.length);
        // Setting the modified time one second in the past makes the next /kept go to the server,
        // although the reply allows 600 seconds. The test therefore treats the file's modified
        // time as the moment the entry expires.
        assertTrue(entries[0].setLastModified(System.currentTimeMillis() - 1000));
        get("/kept", false);
        get("/kept", true);
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
