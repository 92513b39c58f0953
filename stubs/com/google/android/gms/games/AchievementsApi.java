// Stand-in for Google Play Games (the Achievements API behind Games.Achievements): loads the player's
// achievements, unlocks one, or raises an incremental one to a number of steps, on the Play
// Games server stand-in, through a client's handle.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.internal.GamesServer;

public final class AchievementsApi {
    /** The loaded achievements (null unless the load succeeded). */
    public static final class LoadResult implements Result {
        private final Status status;
        final AchievementBuffer achievements;

        LoadResult(Status status, AchievementBuffer achievements) {
            this.status = status;
            this.achievements = achievements;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    AchievementsApi() {}

    /** Loads every achievement of the game with the player's state. */
    public PendingResult<LoadResult> load(GoogleApiClient client) {
        AchievementBuffer loaded = GamesServer.load(client);
        Status status = new Status(loaded != null ? Status.SUCCESS : Status.SIGN_IN_REQUIRED);
        return new PendingResult<>(new LoadResult(status, loaded));
    }

    /** Unlocks an achievement. */
    public PendingResult<Status> unlock(GoogleApiClient client, String id) {
        return new PendingResult<>(GamesServer.unlock(client, id));
    }

    /** Sets an incremental achievement to at least this many steps. */
    public PendingResult<Status> setSteps(GoogleApiClient client, String id, int steps) {
        return new PendingResult<>(GamesServer.setSteps(client, id, steps));
    }
}
