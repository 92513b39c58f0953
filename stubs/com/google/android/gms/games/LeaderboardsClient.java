// Stand-in for Google Play Games (com.google.android.gms.games.LeaderboardsClient): apiClient is
// its handle for API calls; doRead(AllLeaderboardsIntentCall) gives the intent of the
// all-leaderboards screen. ACHIEVEMENTS_FROM_RESULT turns loaded achievements into the value a task
// delivers (AnnotatedData holding an AchievementBuffer).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public static final PendingResultUtil.ResultConverter<AchievementsApi.LoadResult, AnnotatedData<AchievementBuffer>> ACHIEVEMENTS_FROM_RESULT =
            new PendingResultUtil.ResultConverter<AchievementsApi.LoadResult, AnnotatedData<AchievementBuffer>>() {
                @Override
                public AnnotatedData<AchievementBuffer> convert(AchievementsApi.LoadResult result) {
                    return new AnnotatedData<>(result.achievements);
                }
            };

    public final GoogleApiClient apiClient;

    LeaderboardsClient(GoogleApiClient handle) {
        apiClient = handle;
    }

    public Task<Intent> doRead(AllLeaderboardsIntentCall request) {
        return Screens.open(apiClient, new Intent(Screens.ACTION_LEADERBOARDS));
    }
}
