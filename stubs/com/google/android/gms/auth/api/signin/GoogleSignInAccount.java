/*
 * Stand-in for Google Play services' sign-in: the account's e-mail is also its player id (the service cannot run here).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
