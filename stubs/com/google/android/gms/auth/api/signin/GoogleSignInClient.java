/*
 * Stand-in for Google Play services' sign-in: each client remembers the account chosen through its own picker (the service cannot run here).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** The client whose account picker is showing. */
    static GoogleSignInClient picking = null;
    GoogleSignInAccount account = null;

    public Intent getSignInIntent() {
        picking = this;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (account == null) return Tasks.forException(new Exception("sign-in required"));
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        account = null;
        return Tasks.forResult(null);
    }
}
