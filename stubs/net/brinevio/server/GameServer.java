/*
 * Stand-in for the game's server (mojo.social.FacebookClient's https://api.example: /auth/session,
 * /me/agent, /me/news, /me/leaderboard), which cannot be had. A small local HTTP server on the JDK's
 * com.sun.net.httpserver that keeps what it is sent (players, their names, their scores per mode)
 * and answers from it, plus a news list it holds.
 *
 * Requests come as the client's RequestSigner makes them: one parameter "sc" (query for GET, form
 * body for POST) holding base64url(masked JSON) "." base64url(HMAC-SHA1 of the masked bytes, keyed
 * with the device id). The server checks that HMAC: for /auth/session with the "udid" the request
 * carries, otherwise with the device id of the session named by "session". Replies are plain JSON,
 * except the login reply, which is masked JSON "." an RSA signature; this server signs it with its
 * own key, not the maker's, so the client's check of a login reply fails, as the code checks.
 * Players therefore come in through addSession (a session as a login would have issued it), which is
 * what a saved session (save slot 4) on the client refers to.
 *
 * Run: java net.brinevio.server.GameServer PORT [--session TOKEN UDID NAME]... [--score NAME MODE SCORE]...
 *      [--news AGE_SECONDS TITLE MESSAGE LINK PICTURE]...   (PICTURE "-" for none)
 * and start the game with -Dradiant.server=http://127.0.0.1:PORT
 */
package net.brinevio.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GameServer {
    /** Session lifetime sent with a login, in hours (the client's default). */
    private static final int SESSION_HOURS = 168;
    /** Rows sent when the request names no limit (the client sends a limit only above 10). */
    private static final int DEFAULT_LIMIT = 10;

    /** A player as the server keeps it. */
    private static final class Agent {
        final String id;
        final String udid;
        String name;
        String facebook;
        final Map<Integer, Integer> best = new HashMap<Integer, Integer>();
        final Map<Integer, Long> bestTime = new HashMap<Integer, Long>();

        Agent(String id, String udid, String name) {
            this.id = id;
            this.udid = udid;
            this.name = name;
        }
    }

    private static final class News {
        final String title;
        final String message;
        final String link;
        final String picture;
        /** Age in seconds when added, and when it was added. */
        final long age;
        final long added;

        News(String title, String message, String link, String picture, long age, long added) {
            this.title = title;
            this.message = message;
            this.link = link;
            this.picture = picture;
            this.age = age;
            this.added = added;
        }
    }

    private final HttpServer http;
    private final List<Agent> agents = new ArrayList<Agent>();
    private final Map<String, Agent> sessions = new HashMap<String, Agent>();
    private final List<News> news = new ArrayList<News>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair signingKey;
    private long submissions;

    /** Binds 127.0.0.1:port (0 picks a free port); start() begins serving. */
    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        try {
            // The same size as the key the client checks with; it is this server's own.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(512, random);
            signingKey = generator.generateKeyPair();
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the radiant.server property. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- what tests and main() seed and read ---------------------------------------------------

    /**
     * Keeps a session as a login would have issued it, for the player of device udid (created with
     * name when the server does not know the device yet). The client signs with the same udid.
     */
    public synchronized void addSession(String token, String udid, String name) {
        sessions.put(token, agentForDevice(udid, name));
    }

    /** Another player's score for mode (a player with that name is created when none exists). */
    public synchronized void addScore(String name, int mode, int score) {
        Agent agent = null;
        for (Agent a : agents) {
            if (a.name.equals(name)) {
                agent = a;
                break;
            }
        }
        if (agent == null) {
            agent = newAgent(null, name);
        }
        submit(agent, mode, score);
    }

    /** A news item that is ageSeconds old now; picture may be null. */
    public synchronized void addNews(String title, String message, String link, String picture, long ageSeconds) {
        news.add(new News(title, message, link, picture, ageSeconds, System.currentTimeMillis()));
    }

    /** The name kept for the player of a session, or null for an unknown session. */
    public synchronized String nameOf(String token) {
        Agent agent = sessions.get(token);
        return agent == null ? null : agent.name;
    }

    /** The best score kept for the player of a session in mode, or 0. */
    public synchronized int scoreOf(String token, int mode) {
        Agent agent = sessions.get(token);
        Integer best = agent == null ? null : agent.best.get(mode);
        return best == null ? 0 : best;
    }

    // ---- requests ---------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        try {
            synchronized (this) {
                String[] result = answer(exchange);
                status = Integer.parseInt(result[0]);
                reply = result[1];
            }
        } catch (Exception ex) {
            status = 400;
            reply = "{\"error\":\"bad request\"}";
        }
        byte[] body = encode(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String[] answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String form = "GET".equals(method) ? exchange.getRequestURI().getRawQuery() : new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String token = formValue(form, "sc");
        if (token == null) {
            return error(400, "no sc");
        }
        int dot = token.indexOf('.');
        if (dot < 0) {
            return error(400, "bad sc");
        }
        byte[] masked = Base64.getUrlDecoder().decode(token.substring(0, dot));
        byte[] mac = Base64.getUrlDecoder().decode(token.substring(dot + 1));
        byte[] plain = masked.clone();
        mask(plain);
        Object parsed = new JsonReader(decode(plain)).read();
        if (!(parsed instanceof Map)) {
            return error(400, "bad payload");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) parsed;

        if (path.equals("/auth/session")) {
            String udid = string(params, "udid");
            if (udid == null || udid.length() == 0 || !MessageDigest.isEqual(hmac(udid, masked), mac)) {
                return error(403, "bad signature");
            }
            return login(params, udid);
        }

        Agent agent = sessions.get(string(params, "session"));
        if (agent == null) {
            return error(401, "unknown session");
        }
        if (!MessageDigest.isEqual(hmac(agent.udid, masked), mac)) {
            return error(403, "bad signature");
        }
        if (path.equals("/me/agent") && method.equals("POST")) {
            return setAgent(agent, params);
        }
        if (path.equals("/me/news") && method.equals("GET")) {
            return listNews();
        }
        if (path.equals("/me/leaderboard") && method.equals("POST")) {
            int mode = Integer.parseInt(string(params, "mode"));
            int value = Integer.parseInt(string(params, "value"));
            submit(agent, mode, value);
            return ok("{\"mode\":" + mode + ",\"score\":" + agent.best.get(mode) + "}");
        }
        if (path.equals("/me/leaderboard") && method.equals("GET")) {
            String mode = string(params, "mode");
            String limit = string(params, "limit");
            return board(agent, mode == null ? 0 : Integer.parseInt(mode), limit == null ? DEFAULT_LIMIT : Integer.parseInt(limit));
        }
        return error(404, "no such endpoint");
    }

    /**
     * Keeps the player of the device (and a renewed session's player), issues a session and answers
     * with masked JSON "." an RSA signature made with this server's key.
     */
    private String[] login(Map<String, Object> params, String udid) throws Exception {
        Agent agent = sessions.get(string(params, "renew"));
        if (agent == null || !agent.udid.equals(udid)) {
            agent = agentForDevice(udid, null);
        }
        byte[] id = new byte[16];
        random.nextBytes(id);
        String session = hex(id);
        sessions.put(session, agent);

        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("session", session);
        reply.put("expires", SESSION_HOURS);
        reply.put("id", agent.id);
        reply.put("name", agent.name);
        reply.put("location", "");
        reply.put("nonce", string(params, "nonce"));
        byte[] bytes = encode(json(reply));
        mask(bytes);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(signingKey.getPrivate());
        signer.update(bytes);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return new String[] {"200", b64.encodeToString(bytes) + "." + b64.encodeToString(signer.sign())};
    }

    /** "name" renames the player; "facebook" keeps the linked id. */
    private String[] setAgent(Agent agent, Map<String, Object> params) {
        String name = string(params, "name");
        String facebook = string(params, "facebook");
        if (name != null) {
            if (name.trim().length() == 0) {
                return error(400, "empty name");
            }
            agent.name = name;
        } else if (facebook != null) {
            agent.facebook = facebook;
        } else {
            return error(400, "nothing to set");
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("id", agent.id);
        reply.put("name", agent.name);
        return ok(json(reply));
    }

    /** Oldest first, so the newest is last (the client shows the list from its end). */
    private String[] listNews() {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<News> ordered = new ArrayList<News>(news);
        ordered.sort((a, b) -> Long.compare(b.age * 1000 - b.added, a.age * 1000 - a.added));
        for (News item : ordered) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("time", item.age + (now - item.added) / 1000);
            row.put("link", item.link);
            row.put("title", item.title);
            row.put("message", item.message);
            row.put("picture", item.picture);
            rows.add(row);
        }
        return ok(json(rows));
    }

    /**
     * The mode's players by best score (earlier submission first on a tie), ranked from 0: the first
     * limit rows, then the requester's own row when it lies further down. The requester's row has
     * "me":1.
     */
    private String[] board(Agent me, int mode, int limit) {
        List<Agent> ranked = new ArrayList<Agent>();
        for (Agent a : agents) {
            if (a.best.containsKey(mode)) {
                ranked.add(a);
            }
        }
        ranked.sort((a, b) -> {
            int c = Integer.compare(b.best.get(mode), a.best.get(mode));
            return c != 0 ? c : Long.compare(a.bestTime.get(mode), b.bestTime.get(mode));
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int rank = 0; rank < ranked.size(); rank++) {
            Agent a = ranked.get(rank);
            if (rank < limit || a == me) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("rank", rank);
                row.put("uid", a.id);
                row.put("name", a.name);
                row.put("score", a.best.get(mode));
                row.put("me", a == me ? 1 : 0);
                rows.add(row);
            }
        }
        return ok(json(rows));
    }

    private void submit(Agent agent, int mode, int score) {
        Integer best = agent.best.get(mode);
        if (best == null || score > best) {
            agent.best.put(mode, score);
            agent.bestTime.put(mode, ++submissions);
        }
    }

    private Agent agentForDevice(String udid, String name) {
        for (Agent a : agents) {
            if (udid.equals(a.udid)) {
                return a;
            }
        }
        return newAgent(udid, name);
    }

    private Agent newAgent(String udid, String name) {
        String id = Integer.toString(agents.size() + 1);
        Agent agent = new Agent(id, udid, name != null ? name : "Player" + id);
        agents.add(agent);
        return agent;
    }

    private static String[] ok(String body) {
        return new String[] {"200", body};
    }

    private static String[] error(int status, String message) {
        return new String[] {Integer.toString(status), "{\"error\":\"" + message + "\"}"};
    }

    private static String string(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }

    private static String formValue(String form, String key) throws IOException {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (name.equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the wire format the client uses -------------------------------------------------------

    /** HMAC-SHA1 keyed with the device id's chars, low 8 bits each (as the client encodes it). */
    private static byte[] hmac(String udid, byte[] data) throws Exception {
        byte[] key = new byte[udid.length()];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) udid.charAt(i);
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }

    /** The payload mask: XOR with a multiply-with-carry keystream (applying it twice restores). */
    private static void mask(byte[] data) {
        int seed1 = 15285;
        int seed2 = 29943;
        int p = 0;
        for (int k = 0; k < data.length / 4; k++) {
            int word = (seed2 << 16) + seed1;
            for (int j = 0; j < 4; j++) {
                data[p++] ^= word >> (j * 8);
            }
            seed2 = (seed2 >> 16 & 65535) + (seed2 & 65535) * 36969;
            seed1 = (seed1 >> 16 & 65535) + (seed1 & 65535) * 18000;
        }
        int word = (seed2 << 16) + seed1;
        for (int j = 0; p < data.length; j++) {
            data[p++] ^= word >> (j * 8);
        }
    }

    /** Text as the client writes it: 1 to 3 bytes per char (char 0 and each surrogate on its own). */
    private static byte[] encode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0 && c <= 0x7f) {
                out.write(c);
            } else if (c <= 0x7ff) {
                out.write(0xc0 | (c >> 6 & 0x1f));
                out.write(0x80 | (c & 0x3f));
            } else {
                out.write(0xe0 | (c >> 12 & 0x0f));
                out.write(0x80 | (c >> 6 & 0x3f));
                out.write(0x80 | (c & 0x3f));
            }
        }
        return out.toByteArray();
    }

    private static String decode(byte[] b) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < b.length) {
            int c = b[i++] & 0xff;
            if (c >= 0xe0 && i + 1 < b.length) {
                c = (c & 0x0f) << 12 | (b[i++] & 0x3f) << 6 | (b[i++] & 0x3f);
            } else if (c >= 0xc0 && i < b.length) {
                c = (c & 0x1f) << 6 | (b[i++] & 0x3f);
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }

    // ---- JSON ----------------------------------------------------------------------------------

    private static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, e.getKey().toString());
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            String s = value.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < ' ') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** Reads one JSON value: Map, List, String, Long/Double, Boolean or null. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object read() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    skip();
                    String key = (String) read();
                    skip();
                    expect(':');
                    map.put(key, read());
                    skip();
                    if (s.charAt(i++) == '}') {
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<Object>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(read());
                    skip();
                    if (s.charAt(i++) == ']') {
                        return list;
                    }
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        switch (c) {
                            case 'b': c = '\b'; break;
                            case 'f': c = '\f'; break;
                            case 'n': c = '\n'; break;
                            case 'r': c = '\r'; break;
                            case 't': c = '\t'; break;
                            case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                            default: break;
                        }
                    }
                    sb.append(c);
                }
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("null")) {
                return null;
            }
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) {
                return Double.valueOf(word);
            }
            return Long.valueOf(word);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c);
            }
        }
    }

    // ---- command line --------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: GameServer PORT [--session TOKEN UDID NAME]... [--score NAME MODE SCORE]..."
                    + " [--news AGE_SECONDS TITLE MESSAGE LINK PICTURE]...");
            System.exit(2);
        }
        GameServer server = new GameServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; ) {
            String option = args[i++];
            if (option.equals("--session")) {
                server.addSession(args[i], args[i + 1], args[i + 2]);
                i += 3;
            } else if (option.equals("--score")) {
                server.addScore(args[i], Integer.parseInt(args[i + 1]), Integer.parseInt(args[i + 2]));
                i += 3;
            } else if (option.equals("--news")) {
                String picture = args[i + 4].equals("-") ? null : args[i + 4];
                server.addNews(args[i + 1], args[i + 2], args[i + 3], picture, Long.parseLong(args[i]));
                i += 5;
            } else {
                throw new IllegalArgumentException("unknown option " + option);
            }
        }
        server.start();
        System.out.println("Game server stand-in at " + server.getUrl() + " (set -Dradiant.server=" + server.getUrl() + ")");
    }
}
