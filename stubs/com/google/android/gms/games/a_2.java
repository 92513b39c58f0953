// Stand-in for Google Play Games (com.google.android.gms.games, the leaderboards client): h is its
// handle for API calls; a(r) gives the intent of the all-leaderboards screen. The static a
// turns loaded achievements into the value a task delivers (b_2 holding a games.a.b).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.Task;

public class a_2 {
    public static final PendingResultUtil.ResultConverter<AchievementsApi.LoadResult, b_2<com.google.android.gms.games.a.b>> a =
            new PendingResultUtil.ResultConverter<AchievementsApi.LoadResult, b_2<com.google.android.gms.games.a.b>>() {
                @Override
                public b_2<com.google.android.gms.games.a.b> convert(AchievementsApi.LoadResult result) {
                    return new b_2<>(result.achievements);
                }
            };

    public final GoogleApiClient h;

    a_2(GoogleApiClient handle) {
        h = handle;
    }

    public Task<Intent> a(r request) {
        return Screens.open(h, new Intent(Screens.ACTION_LEADERBOARDS));
    }
}
