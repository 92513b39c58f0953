// Stand-in for Google Play services (com.google.android.gms.auth.api.signin): a maps a sign-in
// client's kind (b.a(), counted from 1) to the screen that signs in: 1 = Play services' screen,
// 2 = the fallback screen, anything else = the screen without a fallback.
package com.google.android.gms.auth.api.signin;

public final class h {
    public static final int[] a = { 1, 2, 3 };
}
