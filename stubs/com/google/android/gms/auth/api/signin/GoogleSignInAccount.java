// Stand-in for Google Play services (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// a Google account that signed in to the game. Accounts are the same when their e-mail is.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public final String email;
    public final String displayName;

    public GoogleSignInAccount(String email) {
        this.email = email;
        int at = email.indexOf('@');
        displayName = at > 0 ? email.substring(0, at) : email;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GoogleSignInAccount && ((GoogleSignInAccount) o).email.equals(email);
    }

    @Override
    public int hashCode() {
        return email.hashCode();
    }
}
