// Stand-in for Google sign-in (not the real one): nobody is signed in until a sign-in result carrying an account comes back.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        // the sign-in screen answers with the account's name in the extra "account"; no data, no result
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            // Reads an "account" extra, not Google sign-in's own result data.
            String name = data.getStringExtra("account");
            GoogleSignInAccount account = name == null ? null : new GoogleSignInAccount(name);
            if (account != null) {
                GoogleSignIn.lastSignedInAccount = account;
            }
            return new GoogleSignInResult(account);
        }
    }
}
