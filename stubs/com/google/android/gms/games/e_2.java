// Stand-in for Google Play Games (com.google.android.gms.games, Games): the clients for a signed-in
// account, and g, the Achievements API.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;

public final class e_2 {
    public static final AchievementsApi g = new AchievementsApi();

    /** The client that shows the games popups. */
    public static f_2 d(Activity activity, GoogleSignInAccount account) {
        return new f_2(new GoogleApiClient(activity, Preconditions.checkNotNull(account)));
    }

    /** The players client. */
    public static q c(Activity activity, GoogleSignInAccount account) {
        return new q(new GoogleApiClient(activity, Preconditions.checkNotNull(account)));
    }

    /** The leaderboards client. */
    public static a_2 a(Activity activity, GoogleSignInAccount account) {
        return new a_2(new GoogleApiClient(activity, Preconditions.checkNotNull(account)));
    }

    /** The stats client: achievements screen, one leaderboard's screen, score submission. */
    public static j b(Activity activity, GoogleSignInAccount account) {
        return new j(new GoogleApiClient(activity, Preconditions.checkNotNull(account)));
    }
}
