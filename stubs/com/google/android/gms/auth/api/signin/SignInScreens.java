// Stand-in for Google Play services (com.google.android.gms.auth.api.signin): forImplementation
// maps a sign-in client's implementation (GoogleSignInClient.implementation(), counted from 1) to
// the screen that signs in: 1 = Play services' screen, 2 = the fallback screen, anything else =
// the screen without a fallback.
package com.google.android.gms.auth.api.signin;

public final class SignInScreens {
    public static final int[] forImplementation = { 1, 2, 3 };
}
