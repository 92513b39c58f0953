// Stand-in for Google Play Games (com.google.android.gms.games, the players client): held by the
// game, no calls.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class q {
    final GoogleApiClient client;

    q(GoogleApiClient client) {
        this.client = client;
    }
}
