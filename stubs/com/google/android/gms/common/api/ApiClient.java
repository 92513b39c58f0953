// Stand-in for Google Play services (the GoogleApiClient handle that its clients pass to the API
// calls): the context of the calling app and the account the calls are made for (none for the
// sign-in client).
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class ApiClient {
    public final Context context;
    public final GoogleSignInAccount account;

    public ApiClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }
}
