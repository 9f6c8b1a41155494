// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth is not served by Maven Central).
// The result type of sign-in Tasks; the auth stand-in never produces one (sign-in always fails).
package com.google.firebase.auth;

public interface AuthResult {
}
