// Stand-in for Google Play Games (com.google.android.gms.games.PlayersClient, the players client): held by the
// game, no calls.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class PlayersClient {
    final GoogleApiClient client;

    PlayersClient(GoogleApiClient client) {
        this.client = client;
    }
}
