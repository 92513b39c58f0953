// Stand-in for Google Play services (com.google.android.gms.auth.api.signin.internal, the
// signed-in account store): getSignedInAccount() is the account signed in to the game, null when
// signed out. An account that is no longer on the device is signed out.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.PlayServicesForTests;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class SignInStore {
    private static final SignInStore INSTANCE = new SignInStore();
    private GoogleSignInAccount signedIn;

    public static SignInStore getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized GoogleSignInAccount getSignedInAccount() {
        if (signedIn != null && !signedIn.equals(PlayServicesForTests.deviceAccount())) signedIn = null;
        return signedIn;
    }

    synchronized void save(GoogleSignInAccount account) {
        signedIn = account;
    }

    synchronized void clear() {
        signedIn = null;
    }
}
