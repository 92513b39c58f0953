/*
 * Talks to a remote game server for one player: it opens or renews a session, sets the player's
 * agent name, posts and reads leaderboard scores, fetches news and matches a returned product name
 * against Item.items. Results reach listeners as numbered dispatched events. Each public request
 * method fills the shared requestParams pairs. sendRequest copies them into graphParams with the
 * session token, signs them through RequestSigner and starts a NetTask whose id names the request
 * kind. onEvent routes task results by that id, with handleResult mapping failures to the matching
 * failure event, while events from loginRequest move loginStep from 1 to 3. Scores wait in the
 * masked static scoreCache until submitted, and saveState writes session and score state in a
 * fixed order.
 */
package mojo.social;

import mojo.AppContext;
import mojo.EventSource;
import mojo.GameData;
import mojo.Strings;
import mojo.codec.CallbackTask;
import mojo.codec.DataBuffer;
import mojo.codec.ObjectHashMap;
import mojo.codec.ObjectList2;
import mojo.net.HttpRequest;
import mojo.net.HttpResponse;
import mojo.net.Json;
import mojo.net.NetTask;
import mojo.table.Header;
import mojo.table.Item;
import mojo.table.Session;
import mojo.track.Named;

public final class FacebookClient extends EventSource {
    private String productId;
    /**
     * Player id from the login payload; cleared when the login token changes, and compared with
     * each row's uid in buildRows.
     */
    private String facebookId;
    /**
     * Filled from the session reply; while non-empty, sendRequest attaches it as the "session"
     * parameter, and login clears it before asking for a new one.
     */
    public String sessionToken;
    public String clientKey;
    public String location;
    private String platformName;
    private String distributionId;
    private String firstName;
    private String displayName;
    private String projectId;
    /**
     * Rebuilt on every sendRequest, so it always holds the most recent request's parameters; the
     * id 1 and id 4 handlers verify replies against it.
     */
    private ObjectHashMap graphParams = new ObjectHashMap();
    /**
     * Set while a session request is pending so repeated login calls are ignored; cleared when
     * that request succeeds or fails.
     */
    private boolean loginInProgress;
    /**
     * Points at the most recently constructed client; the constructor overwrites it.
     */
    public static FacebookClient instance;
    /**
     * Shared scratch array of key/value pairs, key at even and value at odd index, reused by every
     * request builder, so each call overwrites the entries of the previous one.
     */
    private static final String[] requestParams = new String[20];
    /**
     * 1 once the login source reports success, 2 while agent info is being fetched, 3 once the
     * agent request succeeds; notifyLoginState reports 13 below step 3 and 15 at step 3.
     */
    public int loginStep;
    private String pendingAgentName;
    public String userName;
    /**
     * Token of the previous login event, used to detect that a different login has taken place.
     */
    private String lastToken;
    public String userId;
    /**
     * 0 means no expiry, 1 (set after a 4xx reply) is already past, and any other value is an
     * absolute time computed from the session reply.
     */
    public long sessionExpiry;
    /**
     * Highest score per mode that the server has accepted; storeScore ignores values not above it.
     */
    private static final int[] scoreLimits = new int[4];
    // Pending scores, kept XOR-masked with 0x98badcfe.
    public static final int[] scoreCache = new int[4];
    public String clientId;
    private Named loginRequest;
    /**
     * Mode and value of the last posted score, remembered so the id 5 success handler knows which
     * limit to raise; a second post before the reply overwrites them.
     */
    private int leaderboardMode;
    private int leaderboardValue;

    /**
     * Registers itself as instance and initialises signing keys before any request can be signed.
     * Each cached score is reset to the mask value itself, which unmasks to 0, so hasScore starts
     * false. clientId joins three GameData values with hyphens, e.g. "a-b-c".
     */
    public FacebookClient(String projectId) {
        super();
        instance = this;
        RequestSigner.initKeys();
        for (int i = 0; i < scoreCache.length; i++) {
            scoreCache[i] = -1732584194;
        }

        this.projectId = projectId;
        this.productId = GameData.appAuthor;
        this.distributionId = GameData.appHomepage;
        this.platformName = GameData.appCopyright;
        this.clientId = productId + "-" + distributionId + "-" + platformName;
    }

    /**
     * Keeps the best pending score per mode, but only for values above what the server already
     * accepted; the cache is unmasked, compared and masked again. Example: limit 100, pending 0;
     * storeScore(m, 150) caches 150, then storeScore(m, 120) keeps 150, and storeScore(m, 90) is
     * ignored. mode must index the four-entry arrays.
     */
    public static void storeScore(int mode, int value) {
        if (value > scoreLimits[mode]) {
            scoreCache[mode] = Math.max(
                    scoreCache[mode] ^ 0x98badcfe,
                    value)
                    ^ 0x98badcfe;
        }
    }

    /**
     * Entry point for every request builder; count is the number of key/value pairs, not the
     * number of array entries.
     */
    private void request(int id,
                         int method,
                         String path,
                         String[] params,
                         int count) {
        sendRequest(id, method, path, params, count);
    }

    /**
     * The task id is what onEvent and handleResult later switch on; listening on the task routes
     * both success and failure back to onEvent.
     */
    private void startRequest(int id,
                              HttpRequest request) {
        NetTask task = AppContext.createNetTask(request, new HttpResponse());
        task.id = id;
        task.addListener(this);
        task.start();
    }

    /**
     * Maps a failed or throwing request to its failure event by task id; an unknown id dispatches
     * nothing.
     */
    private void handleResult(NetTask task) {
        int id = task.id;
        HttpResponse response = task.getResponse();

        int statusCode = response.statusCode;
        // A 4xx status sets sessionExpiry to 1, a time already past. isLoggedIn then reports
        // false, and the next login call asks for a new session, sending the old token as "renew".
        if (statusCode >= 400 && statusCode < 500) {
            this.sessionExpiry = 1L;
        }

        int eventId = 0;
        switch (id) {

            case 1:
                // Clearing the flag lets login be called again after a failed session request.
                loginInProgress = false;
                eventId = 1;
                break;

            case 2:
                eventId = 11;
                break;

            case 3:
                eventId = 7;
                break;

            case 4:
                eventId = 9;
                break;

            case 5:
                eventId = 3;
                break;

            case 6:
                eventId = 5;
                break;

            case 7:
                eventId = 13;
                break;

            case 8:
                eventId = 17;
                break;

            case 9:
                eventId = 19;
                break;

            default:
                return;
        }

        dispatch(eventId, null);
    }

    /**
     * True only when the unmasked pending value is positive; the reset value unmasks to 0.
     */
    public static boolean hasScore(int mode) {
        return (scoreCache[mode] ^ 0x98badcfe) > 0;
    }

    /**
     * Used for request ids 8 and 9. Unlike the id 6 parser, rank here is the 0-based position in
     * the list, and ownership comes from comparing uid with facebookId.
     */
    private LeaderboardRow[] buildRows(ObjectList2 list) {
        LeaderboardRow[] rows = new LeaderboardRow[list.size];
        for (int i = 0; i < rows.length; i++) {
            ObjectHashMap map = (ObjectHashMap) list.elements[i];
            String uid = Json.getString(map, "uid");
            String name = Json.getString(map, "name");
            int score = Json.getInt(map, "score", 0);

            LeaderboardRow row = new LeaderboardRow();
            if (AppContext.equalsSafe(facebookId, uid)) {
                row.isMine = true;
            }

            row.playerId = uid;
            row.rank = i;
            row.score = score;
            row.playerName = name;

            rows[i] = row;
        }

        return rows;
    }

    /**
     * Without a session it reports failure 3 at once and sends nothing.
     */
    private void postLeaderboardScore(int mode, int value) {
        if (!isLoggedIn()) {
            dispatch(3, null);
            return;
        }

        requestParams[0] = "mode";
        requestParams[1] = String.valueOf(mode);
        requestParams[2] = "value";
        requestParams[3] = String.valueOf(value);

        leaderboardMode = mode;
        leaderboardValue = value;

        request(5, 2, "/me/leaderboard", requestParams, 2);
    }

    /**
     * Reads the first count pairs, with the key at 2i and the value at 2i+1. graphParams is
     * cleared first, so parameters of earlier requests never leak into this one.
     */
    private void sendRequest(int id, int method, String path, String[] params, int count) {
        graphParams.clear();
        for (int i = 0; i < count; i++) {
            String key = params[i * 2 + 0];
            String value = params[i * 2 + 1];
            graphParams.put(key, value);
        }

        if (sessionToken != null && sessionToken.length() > 0) {
            graphParams.put("session", sessionToken);
        }

        // The base address can be overridden by the radiant.server system property; path is
        // appended as given.
        String url = System.getProperty("radiant.server", "https://api.example").concat(String.valueOf(path));
        HttpRequest body = RequestSigner.signRequest(method, url, graphParams);
        startRequest(id, body);
    }

    private void notifyLoginState() {
        dispatch(loginStep < 3 ? 13 : 15, null);
    }

    /**
     * Sent as request id 7 with the player id from login; success moves loginStep to 3, and not
     * being logged in reports 13.
     */
    private void fetchAgentInfo() {
        if (!isLoggedIn()) {
            dispatch(13, null);
            return;
        }

        requestParams[0] = "facebook";
        requestParams[1] = facebookId;
        request(7, 2, "/me/agent", requestParams, 1);
    }

    @Override
    public final void onEvent(int type,
                               Object source,
                               Object payload) {
        // Events from loginRequest drive the login step sequence; all other sources are NetTasks
        // started by startRequest.
        if (source == loginRequest) {
            String token;
            ObjectHashMap me;
            switch (type) {
                // Types 1 and 2 from the login source both count as failure and report 13 with a
                // message.
                case 1:
                case 2:
                    int details = 13;
                    dispatch(details, "Facebook login failed");
                    return;

                case 3:
                    loginStep = 1;

                    // A token that differs from last time means a different login, so the stored
                    // player id is dropped and must come again from a type 8 payload. With the
                    // same token and a known id, the step goes straight to 2 and agent info is
                    // fetched.
                    token = loginRequest.getName();
                    if (!(AppContext.equalsSafe(token, lastToken))) {
                        facebookId = null;
                        lastToken = token;
                    }

                    if (facebookId != null && facebookId.length() != 0) {
                        loginStep = 2;
                        fetchAgentInfo();
                    }
                    return;

                case 7:
                    notifyLoginState();
                    return;

                case 8:
                    // Type 8 carries a JSON object. In step 1 it must supply id, name and
                    // first_name, otherwise 13 is dispatched; in any other step it becomes event
                    // 16. An unparseable payload just reports the current login state.
                    me = Json.parseObject((String) payload);
                    if (me == null) {
                        notifyLoginState();
                        return;
                    }

                    if (loginStep == 1) {
                        facebookId = Json.getString(me, "id");
                        displayName = Json.getString(me, "name");
                        firstName = Json.getString(me, "first_name");

                        if (facebookId == null || displayName == null || firstName == null) {
                            int notificationId = 13;
                            dispatch(notificationId, null);
                        } else {
                            loginStep = 2;
                            fetchAgentInfo();
                        }

                        return;
                    }

                    type = 16;
                    break;

                default:
                    return;
            }

            dispatch(type, null);
        } else {
            int id;
            ObjectList2 list;
            switch (type) {

                // Task types 1 and 2 are failures handled through handleResult; type 3 is a
                // completed response parsed per request id.
                case 1:
                case 2:
                    handleResult((NetTask) source);
                    return;

                case 3:
                    try {
                        NetTask task = (NetTask) source;
                        id = task.id;
                        HttpResponse response = task.getResponse();

                        int eventId;
                        ObjectHashMap me;
                        mojo.social.Item items;
                        switch (id) {

                            case 1:
                                loginInProgress = false;

                                String bodyString = response.getBodyText();
                                // The reply is verified against graphParams, so it must arrive
                                // before another request replaces them.
                                me = RequestSigner.verifySignature(graphParams, bodyString);
                                if (me == null) {
                                    eventId = 1;
                                    dispatch(eventId, null);
                                    return;
                                }

                                sessionToken = Json.getString(me, "session");
                                // expires is in hours and defaults to 168. A positive value
                                // becomes an absolute time, e.g. 24 gives now + 86,400,000 ms; 0
                                // keeps sessionExpiry at 0, meaning no expiry.
                                sessionExpiry = Json.getInt(me, "expires", 168);
                                if (sessionExpiry > 0L) {
                                    sessionExpiry = AppContext.now() + sessionExpiry * 3600000L;
                                }

                                userId = Json.getString(me, "id");
                                userName = Json.getString(me, "name");
                                location = Json.getString(me, "location");

                                // A missing token or name counts as a failed login, even though
                                // the fields above were already overwritten.
                                if (sessionToken == null || userName == null) {
                                    eventId = 1;
                                    dispatch(eventId, null);
                                    return;
                                }

                                clientKey = clientId;
                                eventId = 2;
                                dispatch(eventId, null);
                                return;

                            case 2:
                                // The name sent by setAgentName is adopted only once the server
                                // confirms it.
                                userName = pendingAgentName;
                                eventId = 12;
                                dispatch(eventId, null);
                                return;

                            case 3:
                                list = Json.parseArray(response.getBodyText());
                                if (list == null) {
                                    eventId = 7;
                                    dispatch(eventId, null);
                                    return;
                                }

                                long now = AppContext.now();
                                mojo.social.Item[] items2 = new mojo.social.Item[list.size];
                                for (int i = 0; i < items2.length; i++) {
                                    items = new mojo.social.Item();
                                    me = (ObjectHashMap) list.elements[i];
                                    int timestamp = Json.getInt(me, "time", 0);
                                    items.title = Json.getString(me, "link");
                                    items.subtitle = Json.getString(me, "title");
                                    items.description = Json.getString(me, "message");
                                    items.url = Json.getString(me, "picture");
                                    // time is seconds before now, so 60 yields a timestamp one
                                    // minute earlier; items at or before
                                    // ItemListScreen.lastSyncTime are marked seen.
                                    items.timestamp = now - timestamp * 1000L;
                                    items.seen = items.timestamp <= ItemListScreen.lastSyncTime;
                                    items2[i] = items;
                                }
                                eventId = 8;
                                dispatch(eventId, items2);
                                return;

                            case 4:
                                String responseBody2 = response.getBodyText();
                                me = RequestSigner.verifySignature(graphParams, responseBody2);
                                if (me == null) {
                                    eventId = 9;
                                    dispatch(eventId, null);
                                    return;
                                }

                                String productName = Json.getString(me, "product");
                                if (productName == null) {
                                    eventId = 9;
                                    dispatch(eventId, null);
                                    return;
                                }

                                // The returned product name must match the name of an entry in
                                // Item.items; no match reports failure 9.
                                Item item = null;
                                for (int i = 0; i < Item.items.length; i++) {
                                    Item candidate = Item.items[i];
                                    if (AppContext.equalsSafe(productName, candidate.name)) {
                                        item = candidate;
                                        break;
                                    }
                                }

                                if (item == null) {
                                    eventId = 9;
                                    dispatch(eventId, null);
                                    return;
                                }

                                AppContext.getInputHandler();
                                String itemLabel = item.displayName;
                                // A Header naming the item is posted to the current Session only
                                // when it has listeners; success then carries the item's label as
                                // payload.
                                if (Session.current.hasListeners()) {
                                    Header transaction = new Header();
                                    transaction.version = 0;
                                    transaction.author = itemLabel;
                                    transaction.timestamp = AppContext.now();
                                    transaction.origin = itemLabel;
                                    Header[] transaction2 = new Header[]{transaction};
                                    if (Session.current.hasListeners()) {
                                        CallbackTask.post(Session.current, 5, transaction2);
                                    }
                                }

                                eventId = 10;
                                dispatch(eventId, item.label);
                                return;

                            case 5:
                                // The accepted value raises the mode's limit, so storeScore
                                // ignores scores not above it, and the pending entry resets to the
                                // mask, which unmasks to 0.
                                scoreLimits[leaderboardMode] = Math.max(scoreLimits[leaderboardMode], leaderboardValue);
                                scoreCache[leaderboardMode] = -1732584194;
                                eventId = 4;
                                dispatch(eventId, null);
                                return;

                            case 6:
                                list = Json.parseArray(response.getBodyText());
                                if (list == null) {
                                    eventId = 5;
                                    dispatch(eventId, null);
                                    return;
                                }

                                LeaderboardRow[] rows = new LeaderboardRow[list.size];
                                for (int i = 0; i < rows.length; i++) {
                                    ObjectHashMap map = (ObjectHashMap) list.elements[i];
                                    // Here rank comes from the server, defaulting to -1, and the
                                    // row flagged "me" also replaces userName.
                                    boolean isMe = Json.getInt(map, "me", 0) != 0;
                                    int rank = Json.getInt(map, "rank", -1);
                                    int score = Json.getInt(map, "score", 0);
                                    String name = Json.getString(map, "name");

                                    LeaderboardRow row = new LeaderboardRow();
                                    if (isMe) {
                                        row.isMine = true;
                                        userName = name;
                                    }

                                    row.rank = rank;
                                    row.score = score;
                                    row.playerName = name;
                                    rows[i] = row;
                                }
                                eventId = 6;
                                dispatch(eventId, rows);
                                return;

                            case 7:
                                // Confirmed agent info completes login; step 3 makes
                                // notifyLoginState report 15.
                                loginStep = 3;
                                eventId = 14;
                                dispatch(eventId, null);
                                return;

                            case 8:
                                list = Json.parseArray(response.getBodyText());
                                if (list == null) {
                                    eventId = 17;
                                    dispatch(eventId, null);
                                    return;
                                }

                                eventId = 18;
                                dispatch(eventId, buildRows(list));
                                return;

                            case 9:
                                list = Json.parseArray(response.getBodyText());
                                if (list == null) {
                                    eventId = 19;
                                    dispatch(eventId, null);
                                    return;
                                }

                                eventId = 20;
                                dispatch(eventId, buildRows(list));
                                break;

                            default:
                                break;
                        }
                    } catch (Exception ex) {
                        handleResult((NetTask) source);
                    }
                    return;

                default:
                    break;
            }
        }
    }

    /**
     * Writes a version byte 1, the score count and each score unmasked, then the session fields,
     * the sync time and finally loginStep; a reader must consume them in exactly this order.
     */
    public final void saveState(DataBuffer buffer) {
        buffer.writeByte(1);
        buffer.writeShort(scoreCache.length);
        for (int i = 0; i < scoreCache.length; i++) {
            buffer.writeInt(scoreCache[i] ^ 0x98badcfe);
        }

        buffer.writeUtf(clientKey);
        buffer.writeUtf(sessionToken);
        buffer.writeLong(sessionExpiry);
        buffer.writeUtf(userId);
        buffer.writeUtf(userName);
        buffer.writeUtf(location);
        buffer.writeLong(ItemListScreen.lastSyncTime);
        buffer.writeByte(loginStep);
    }

    /**
     * A zero sessionExpiry means no expiry; otherwise the clock must still be before it.
     */
    public final boolean isLoggedIn() {
        return sessionToken != null
                && sessionToken.length() > 0
                && (sessionExpiry == 0L || AppContext.now() < sessionExpiry);
    }

    /**
     * When already logged in, it reports 2 at once; a call while a session request is pending is
     * ignored.
     */
    public final void login() {
        if (isLoggedIn()) {
            int notificationId = 2;
            dispatch(notificationId, null);
            return;
        }

        if (loginInProgress) {
            return;
        }

        String udid = AppContext.getUdid();
        String language = Strings.locale;
        requestParams[0] = "project";
        requestParams[1] = projectId;
        requestParams[2] = "product";
        requestParams[3] = productId;
        requestParams[4] = "distribution";
        requestParams[5] = distributionId;
        requestParams[6] = "language";
        requestParams[7] = language;

        requestParams[8] = "udid";
        requestParams[9] = udid;
        // count counts array entries; half of it, 5 or 6 pairs, is passed on.
        int count = 10;

        // A token still present, for example one expired by time or by a 4xx reply, is sent as
        // "renew".
        if (sessionToken != null && sessionToken.length() > 0) {
            requestParams[10] = "renew";
            requestParams[11] = sessionToken;
            count = 12;
        }

        loginInProgress = true;
        // Clearing the token keeps sendRequest from adding the session parameter and keeps
        // isLoggedIn false until the reply sets a new one.
        sessionToken = null;

        request(1, 0, "/auth/session", requestParams, count / 2);
    }

    public final void setAgentName(String name) {
        if (!isLoggedIn()) {
            dispatch(11, null);
            return;
        }

        requestParams[0] = "name";
        requestParams[1] = name;

        pendingAgentName = name;
        request(2, 2, "/me/agent", requestParams, 1);
    }

    /**
     * Returns true when a positive pending score exists and was handed to postLeaderboardScore;
     * the outcome arrives later as event 3 or 4.
     */
    public final boolean submitPendingScore(int mode) {
        int value = scoreCache[mode] ^ 0x98badcfe;
        boolean hasValue = value > 0;
        if (hasValue) {
            postLeaderboardScore(mode, value);
        }
        return hasValue;
    }

    public final void fetchNews() {
        if (!isLoggedIn()) {
            dispatch(7, null);
            return;
        }

        // No parameters are sent besides the session token.
        request(3, 0, "/me/news", requestParams, 0);
    }

    public final void requestLeaderboard(int mode, int scope, int limit) {
        if (!isLoggedIn()) {
            int notificationId = 5;
            dispatch(notificationId, null);
            return;
        }

        // mode is sent only when positive and limit only above 10, while scope is always sent.
        // Example: mode 0, limit 5, scope 1 sends just scope, as one pair.
        int count = 0;
        if (mode > 0) {
            requestParams[0] = "mode";
            requestParams[1] = String.valueOf(mode);
            count = 2;
        }

        if (limit > 10) {
            requestParams[count++] = "limit";
            requestParams[count++] = String.valueOf(limit);
        }

        requestParams[count++] = "scope";
        requestParams[count++] = String.valueOf(scope);
        request(6, 0, "/me/leaderboard", requestParams, count / 2);
    }

    public final void fetchProducts() {
        if (!isLoggedIn()) {
            dispatch(9, null);
            return;
        }

        AppContext.getInputHandler();
        dispatch(9, null);
    }

    @Override
    public void citrus() {
    }
}
