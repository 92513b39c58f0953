// Stand-in for Google Play services (com.google.android.gms.auth.api, Auth): h.a reads the
// outcome of a sign-in screen from the data it returned.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.c;

public final class a_2 {
    public static final class h {
        public static c a(Intent data) {
            return com.google.android.gms.auth.api.signin.internal.h.fromIntent(data);
        }
    }
}
