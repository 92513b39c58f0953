// Stand-in for Google Play Games: its screens (achievements, leaderboards, one leaderboard) are
// activities of Play Games that the game starts with these intents. A screen can be asked for
// only while the client's account is signed in; otherwise the task fails with SIGN_IN_REQUIRED.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.GamesServer;
import com.google.android.gms.tasks.Task;

final class Screens {
    static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    static final String ACTION_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    static final String EXTRA_ACCOUNT = "com.google.android.gms.games.ACCOUNT_NAME";

    private Screens() {}

    static Task<Intent> open(GoogleApiClient client, Intent intent) {
        Task<Intent> task = new Task<>();
        if (GamesServer.isSignedIn(client)) {
            task.setResult(intent.setPackage("com.google.android.play.games").putExtra(EXTRA_ACCOUNT, client.account.email));
        } else {
            task.setException(new ApiException(new Status(Status.SIGN_IN_REQUIRED)));
        }
        return task;
    }
}
