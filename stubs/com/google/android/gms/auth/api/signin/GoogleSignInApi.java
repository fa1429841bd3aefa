/*
 * Stand-in for Google Play services' sign-in: the account picker answers with the chosen account's name in the extra "authAccount" (the service cannot run here).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInApi {
    /** Null without data; a failed result when no account was chosen. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null;
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        GoogleSignInAccount account = name == null ? null : new GoogleSignInAccount(name);
        GoogleSignInClient picking = GoogleSignInClient.picking;
        if (account != null && picking != null) picking.account = account;
        GoogleSignInClient.picking = null;
        return new GoogleSignInResult(account);
    }
}
