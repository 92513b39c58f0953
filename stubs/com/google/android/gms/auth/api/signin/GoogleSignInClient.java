// Stand-in for Google Play services (com.google.android.gms.auth.api.signin.GoogleSignInClient):
// the sign-in client, with its handle for the API calls, its context and its options.
// implementation() tells how sign-in is done on this device: PLAY_SERVICES through Play services'
// own sign-in screen (the stand-in is the installed Play services, so always this), FALLBACK
// through the fallback screen in the app, NO_FALLBACK through that screen without a fallback.
// ACCOUNT_FROM_RESULT turns a sign-in result into its account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.PendingResultUtil;

public class GoogleSignInClient {
    public static final PendingResultUtil.ResultConverter<GoogleSignInResult, GoogleSignInAccount> ACCOUNT_FROM_RESULT = new PendingResultUtil.ResultConverter<GoogleSignInResult, GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount convert(GoogleSignInResult result) {
            return result.signInAccount;
        }
    };

    public final GoogleApiClient apiClient;
    public final Context context;
    public final GoogleSignInOptions options;

    public GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
        apiClient = new GoogleApiClient(context, null);
    }

    public int implementation() {
        return Implementation.PLAY_SERVICES;
    }

    public static final class Implementation {
        public static final int PLAY_SERVICES = 1;
        public static final int FALLBACK = 2;
        public static final int NO_FALLBACK = 3;
    }
}
