// Stand-in for Google Play Games (com.google.android.gms.games, the stats client): a(s) gives the
// intent of the achievements screen, a(x) that of one leaderboard's screen, b(y) submits a score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.internal.GamesServer;
import com.google.android.gms.tasks.Task;

public class j {
    private final GoogleApiClient client;

    j(GoogleApiClient client) {
        this.client = client;
    }

    public Task<Intent> a(x request) {
        return Screens.open(client, new Intent(Screens.ACTION_LEADERBOARD_SCORES).putExtra(Screens.EXTRA_LEADERBOARD_ID, request.leaderboardId));
    }

    public Task<Intent> a(s request) {
        return Screens.open(client, new Intent(Screens.ACTION_ACHIEVEMENTS));
    }

    public Task<Void> b(y score) {
        return PendingResultUtil.toVoidTask(new PendingResult<>(GamesServer.submitScore(client, score.leaderboardId, score.value)));
    }
}
