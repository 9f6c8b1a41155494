// Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth is not served by Maven
// Central). Turns a Google token into a credential; the auth stand-in refuses it at sign-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
