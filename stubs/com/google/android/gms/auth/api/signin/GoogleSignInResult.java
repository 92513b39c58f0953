// Stand-in for Google Play services (com.google.android.gms.auth.api.signin.GoogleSignInResult):
// the status of a sign-in (also returned by getStatus()) and the account it signed in (null on
// failure).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    public final Status status;
    public final GoogleSignInAccount signInAccount;

    public GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        signInAccount = account;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
