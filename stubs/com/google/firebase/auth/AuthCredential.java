// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth is not served by Maven
// Central). A credential to sign in with; the auth stand-in refuses every one.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
