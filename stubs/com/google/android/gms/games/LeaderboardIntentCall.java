// Stand-in for Google Play Games (com.google.android.gms.games): the request for one leaderboard's
// screen (StatsClient.doRead).
package com.google.android.gms.games;

public final class LeaderboardIntentCall {
    final String leaderboardId;

    public LeaderboardIntentCall(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }
}
