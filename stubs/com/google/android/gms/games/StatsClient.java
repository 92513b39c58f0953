// Stand-in for Google Play Games (com.google.android.gms.games, the stats client):
// doRead(AchievementsIntentCall) gives the intent of the achievements screen,
// doRead(LeaderboardIntentCall) that of one leaderboard's screen, doWrite(SubmitScoreCall) submits
// a score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.internal.GamesServer;
import com.google.android.gms.tasks.Task;

public class StatsClient {
    private final GoogleApiClient client;

    StatsClient(GoogleApiClient client) {
        this.client = client;
    }

    public Task<Intent> doRead(LeaderboardIntentCall request) {
        return Screens.open(client, new Intent(Screens.ACTION_LEADERBOARD_SCORES).putExtra(Screens.EXTRA_LEADERBOARD_ID, request.leaderboardId));
    }

    public Task<Intent> doRead(AchievementsIntentCall request) {
        return Screens.open(client, new Intent(Screens.ACTION_ACHIEVEMENTS));
    }

    public Task<Void> doWrite(SubmitScoreCall score) {
        return PendingResultUtil.toVoidTask(new PendingResult<>(GamesServer.submitScore(client, score.leaderboardId, score.value)));
    }
}
