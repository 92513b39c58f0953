// Stand-in for Google Play Games (com.google.android.gms.games): the request for one leaderboard's
// screen (j.a).
package com.google.android.gms.games;

public final class x {
    final String leaderboardId;

    public x(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }
}
