// Stand-in for Google Play services (com.google.android.gms.auth.api.signin, GoogleSignInClient):
// the sign-in client. h is its handle for the API calls, b_3 its context, d its options. a()
// tells how sign-in is done on this device: b_2.a through Play services' own sign-in screen (the
// stand-in is the installed Play services, so always this), b_2.b through the fallback screen
// in the app, b_2.c through that screen without a fallback. The static a turns a sign-in result
// into its account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.PendingResultUtil;

public class b {
    public static final PendingResultUtil.ResultConverter<c, GoogleSignInAccount> a = new PendingResultUtil.ResultConverter<c, GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount convert(c result) {
            return result.b;
        }
    };

    public final GoogleApiClient h;
    public final Context b_3;
    public final GoogleSignInOptions d;

    public b(Context context, GoogleSignInOptions options) {
        b_3 = context;
        d = options;
        h = new GoogleApiClient(context, null);
    }

    public int a() {
        return b_2.a;
    }

    public static final class b_2 {
        public static final int a = 1;
        public static final int b = 2;
        public static final int c = 3;
    }
}
