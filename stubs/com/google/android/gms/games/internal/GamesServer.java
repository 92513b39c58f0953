// Stand-in for the Google Play Games server: the achievements configured for the game (set by
// tests through PlayServicesForTests) and, per player, the achievement steps and the best score
// per leaderboard that the game sent. Only a signed-in player's calls are taken. Leaderboards
// need no configuring: a score for a new one starts it. Kept for the life of the process.
package com.google.android.gms.games.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInStore;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GamesServer {
    /** Achievement id to {type (1 = incremental, 0 = standard), total steps}. */
    private static final Map<String, int[]> achievements = new LinkedHashMap<>();
    /** Player e-mail to achievement id to steps. */
    private static final Map<String, Map<String, Integer>> steps = new HashMap<>();
    /** Player e-mail to leaderboard id to best score. */
    private static final Map<String, Map<String, Long>> scores = new HashMap<>();

    private GamesServer() {}

    public static synchronized void define(String id, boolean incremental, int totalSteps) {
        achievements.put(id, new int[] { incremental ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD, totalSteps });
    }

    /** The player the client calls for, if that account is the one signed in; else null. */
    private static String player(GoogleApiClient client) {
        GoogleSignInAccount signedIn = SignInStore.getInstance(client.context).getSignedInAccount();
        return signedIn != null && signedIn.equals(client.account) ? signedIn.email : null;
    }

    public static boolean isSignedIn(GoogleApiClient client) {
        return player(client) != null;
    }

    /** Every configured achievement with the player's state, or null if not signed in. */
    public static synchronized AchievementBuffer load(GoogleApiClient client) {
        String player = player(client);
        if (player == null) return null;
        Achievement[] entries = new Achievement[achievements.size()];
        int i = 0;
        for (Map.Entry<String, int[]> e : achievements.entrySet()) {
            int total = e.getValue()[1];
            int current = steps(player, e.getKey());
            entries[i++] = new Achievement(e.getKey(), e.getValue()[0],
                    current >= total ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, current, total);
        }
        return new AchievementBuffer(entries);
    }

    public static synchronized Status unlock(GoogleApiClient client, String id) {
        String player = player(client);
        if (player == null) return new Status(Status.SIGN_IN_REQUIRED);
        int[] def = achievements.get(id);
        if (def == null) return new Status(Status.ACHIEVEMENT_UNKNOWN);
        steps.computeIfAbsent(player, k -> new HashMap<>()).put(id, def[1]);
        return new Status(Status.SUCCESS);
    }

    /** Raises an incremental achievement to the given steps (never lowers it, stops at its total). */
    public static synchronized Status setSteps(GoogleApiClient client, String id, int count) {
        String player = player(client);
        if (player == null) return new Status(Status.SIGN_IN_REQUIRED);
        int[] def = achievements.get(id);
        if (def == null) return new Status(Status.ACHIEVEMENT_UNKNOWN);
        if (def[0] != Achievement.TYPE_INCREMENTAL) return new Status(Status.ACHIEVEMENT_NOT_INCREMENTAL);
        int kept = Math.max(steps(player, id), Math.min(count, def[1]));
        steps.computeIfAbsent(player, k -> new HashMap<>()).put(id, kept);
        return new Status(Status.SUCCESS);
    }

    /** Keeps the score if it is the player's best on that leaderboard. */
    public static synchronized Status submitScore(GoogleApiClient client, String leaderboardId, long score) {
        String player = player(client);
        if (player == null) return new Status(Status.SIGN_IN_REQUIRED);
        scores.computeIfAbsent(player, k -> new HashMap<>()).merge(leaderboardId, score, Math::max);
        return new Status(Status.SUCCESS);
    }

    public static synchronized int steps(String player, String id) {
        Map<String, Integer> s = steps.get(player);
        Integer n = s == null ? null : s.get(id);
        return n == null ? 0 : n;
    }

    public static synchronized Long bestScore(String player, String leaderboardId) {
        Map<String, Long> s = scores.get(player);
        return s == null ? null : s.get(leaderboardId);
    }
}
