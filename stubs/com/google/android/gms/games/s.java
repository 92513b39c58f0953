// Stand-in for Google Play Games (com.google.android.gms.games): the request for the achievements
// screen (j.a).
package com.google.android.gms.games;

public final class s {
}
