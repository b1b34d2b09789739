// Stand-in for Google sign-in (not the real one): nobody is signed in until a sign-in result carrying an account comes back.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    final String name;

    public GoogleSignInAccount(String name) {
        this.name = name;
    }
}
