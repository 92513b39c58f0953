// Stand-in for Google Play Games (com.google.android.gms.games): the request for the achievements
// screen (StatsClient.doRead).
package com.google.android.gms.games;

public final class AchievementsIntentCall {
}
