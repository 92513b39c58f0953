// Stand-in for Google Play services (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
// what a sign-in asks for, i.e. its scopes. g is the Play Games sign-in; a_2 is the builder.
package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions g =
            new GoogleSignInOptions(Collections.singleton("https://www.googleapis.com/auth/games_lite"));

    public final Set<String> scopes;

    GoogleSignInOptions(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
    }

    public static class a_2 {
        private final Set<String> scopes;

        public a_2(GoogleSignInOptions base) {
            scopes = new LinkedHashSet<>(base.scopes);
        }

        public GoogleSignInOptions b() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
