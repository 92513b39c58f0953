// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): the
// handle that its clients pass to the API calls, with the context of the calling app and the
// account the calls are made for (none for the sign-in client).
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class GoogleApiClient {
    public final Context context;
    public final GoogleSignInAccount account;

    public GoogleApiClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }
}
