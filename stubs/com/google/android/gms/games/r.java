// Stand-in for Google Play Games (com.google.android.gms.games): the request for the
// all-leaderboards screen (a_2.a).
package com.google.android.gms.games;

public final class r {
}
