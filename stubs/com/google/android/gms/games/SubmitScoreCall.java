// Stand-in for Google Play Games (com.google.android.gms.games): a score for a leaderboard
// (StatsClient.doWrite).
package com.google.android.gms.games;

public final class SubmitScoreCall {
    final String leaderboardId;
    final long value;

    public SubmitScoreCall(String leaderboardId, long value) {
        this.leaderboardId = leaderboardId;
        this.value = value;
    }
}
