// Stand-in for Google Play services (com.google.android.gms.auth.api.signin.internal, the sign-in
// calls): sign-out, silent sign-in, the sign-in screens' intents and the reading of a sign-in
// screen's result. Every sign-in uses the Google account on the device; without one the silent
// sign-in fails with SIGN_IN_REQUIRED and the screen's result is SIGN_IN_CANCELLED. The stand-in
// is the installed Play services, so no fallback is ever needed and the noFallback flags change
// nothing.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.PlayServicesForTests;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SignInCalls {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String ACTION_SIGN_IN_NO_FALLBACK = "com.google.android.gms.auth.NO_IMPL";
    static final String SIGN_IN_HUB = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";

    /** Signs out. */
    public static PendingResult<Status> signOut(GoogleApiClient client, Context context, boolean noFallback) {
        SignInStore.getInstance(context).clear();
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    /** Signs in without asking the user. */
    public static PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client, Context context, GoogleSignInOptions options, boolean noFallback) {
        GoogleSignInAccount account = PlayServicesForTests.deviceAccount();
        if (account == null) return new PendingResult<>(new GoogleSignInResult(new Status(Status.SIGN_IN_REQUIRED), null));
        SignInStore.getInstance(context).save(account);
        return new PendingResult<>(new GoogleSignInResult(new Status(Status.SUCCESS), account));
    }

    /** The app's fallback sign-in screen. */
    public static Intent getFallbackSignInIntent(Context context, GoogleSignInOptions options) {
        return screen(new Intent(ACTION_SIGN_IN).setClassName(context, SIGN_IN_HUB), options);
    }

    /** Play services' sign-in screen. */
    public static Intent getSignInIntent(Context context, GoogleSignInOptions options) {
        return screen(new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms"), options);
    }

    /** The app's sign-in screen without a fallback. */
    public static Intent getNoImplSignInIntent(Context context, GoogleSignInOptions options) {
        return screen(new Intent(ACTION_SIGN_IN_NO_FALLBACK).setClassName(context, SIGN_IN_HUB), options);
    }

    private static Intent screen(Intent intent, GoogleSignInOptions options) {
        return intent.putExtra("scopes", options.scopes.toArray(new String[0]));
    }

    /** The outcome of a sign-in screen, from the data it returned (null when it was backed out of). */
    public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = PlayServicesForTests.deviceAccount();
        if (data == null || account == null) return new GoogleSignInResult(new Status(Status.SIGN_IN_CANCELLED), null);
        SignInStore.getInstance(null).save(account);
        return new GoogleSignInResult(new Status(Status.SUCCESS), account);
    }
}
