// Stand-in for Google Play services (com.google.android.gms.auth.api.Auth):
// GoogleSignInApi.getSignInResultFromIntent reads the outcome of a sign-in screen from the data it
// returned.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInCalls;

public final class Auth {
    public static final class GoogleSignInApi {
        public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return SignInCalls.getSignInResultFromIntent(data);
        }
    }
}
