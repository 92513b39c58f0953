// Stand-in for Google Play Games (com.google.android.gms.games): a score for a leaderboard
// (j.b).
package com.google.android.gms.games;

public final class y {
    final String leaderboardId;
    final long value;

    public y(String leaderboardId, long value) {
        this.leaderboardId = leaderboardId;
        this.value = value;
    }
}
