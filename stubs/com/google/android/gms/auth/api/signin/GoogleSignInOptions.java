// Stand-in for Google Play services (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
// what a sign-in asks for, i.e. its scopes. DEFAULT_GAMES_SIGN_IN is the Play Games sign-in.
package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton("https://www.googleapis.com/auth/games_lite"));

    public final Set<String> scopes;

    GoogleSignInOptions(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
    }

    public static class Builder {
        private final Set<String> scopes;

        public Builder(GoogleSignInOptions base) {
            scopes = new LinkedHashSet<>(base.scopes);
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
