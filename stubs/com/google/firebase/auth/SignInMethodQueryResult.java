// Stand-in for com.google.firebase.auth.SignInMethodQueryResult (firebase-auth is not served by
// Maven Central). The result type of FirebaseAuth.fetchSignInMethodsForEmail, which the auth
// stand-in always fails, so no instance is ever made.
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
