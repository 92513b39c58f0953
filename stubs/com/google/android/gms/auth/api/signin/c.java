// Stand-in for Google Play services (com.google.android.gms.auth.api.signin, GoogleSignInResult):
// the status of a sign-in (field a, also returned by getStatus()) and the account it signed in (b, null
// on failure).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class c implements Result {
    public final Status a;
    public final GoogleSignInAccount b;

    public c(Status status, GoogleSignInAccount account) {
        a = status;
        b = account;
    }

    @Override
    public Status getStatus() {
        return a;
    }
}
