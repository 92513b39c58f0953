// Stand-in for Google Play Games (com.google.android.gms.games): the request for the
// all-leaderboards screen (LeaderboardsClient.doRead).
package com.google.android.gms.games;

public final class AllLeaderboardsIntentCall {
}
