// Stand-in for Google Play Games (com.google.android.gms.games.Games): the clients for a signed-in
// account, and Achievements, the Achievements API.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;

public final class Games {
    public static final AchievementsApi Achievements = new AchievementsApi();

    /** The client that shows the games popups. */
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient(new GoogleApiClient(activity, Preconditions.checkNotNull(account)));
    }

    /** The players client. */
    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(new GoogleApiClient(activity, Preconditions.checkNotNull(account)));
    }

    /** The leaderboards client. */
    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(new GoogleApiClient(activity, Preconditions.checkNotNull(account)));
    }

    /** The stats client: achievements screen, one leaderboard's screen, score submission. */
    public static StatsClient getStatsClient(Activity activity, GoogleSignInAccount account) {
        return new StatsClient(new GoogleApiClient(activity, Preconditions.checkNotNull(account)));
    }
}
