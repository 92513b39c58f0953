// Stand-in for Google Play services: the parts of the outside world the stand-in cannot learn
// from the game, set only by tests; nothing in src/main may call makeAccountAvailable or
// defineAchievement. A test makes a Google account available on the device (without one every
// sign-in fails or is cancelled) and lists the achievements configured for the game in the Play
// Console; it can read back what the Play Games server stand-in kept for a player.
package com.google.android.gms;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.internal.GamesServer;

public final class PlayServicesForTests {
    private static GoogleSignInAccount deviceAccount;

    private PlayServicesForTests() {}

    /**
     * Test only: puts a Google account with this e-mail on the device, so that sign-ins (silent
     * or interactive) succeed with it. null removes the account, which also signs it out.
     */
    public static synchronized GoogleSignInAccount makeAccountAvailable(String email) {
        deviceAccount = email == null ? null : new GoogleSignInAccount(email);
        return deviceAccount;
    }

    /** The Google account on the device, or null. */
    public static synchronized GoogleSignInAccount deviceAccount() {
        return deviceAccount;
    }

    /**
     * Test only: configures an achievement of the game in the Play Console, so the server knows
     * it: incremental ones complete after totalSteps steps, standard ones are simply unlocked.
     */
    public static void defineAchievement(String id, boolean incremental, int totalSteps) {
        GamesServer.define(id, incremental, incremental ? totalSteps : 1);
    }

    /** The steps the server holds for the player's achievement (a standard one: 1 = unlocked). */
    public static int achievementSteps(String email, String achievementId) {
        return GamesServer.steps(email, achievementId);
    }

    /** The best score the player submitted to the leaderboard, or null if none. */
    public static Long bestScore(String email, String leaderboardId) {
        return GamesServer.bestScore(email, leaderboardId);
    }
}
