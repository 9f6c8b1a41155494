// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served by Maven
// Central). The auth stand-in never signs anyone in, so no instance is ever made; the type holds
// the getters its callers read.
package com.google.firebase.auth;

import android.net.Uri;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getEmail();

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();
}
