// Stand-in for com.google.firebase.appcheck.AppCheckProviderFactory (firebase-appcheck is not
// served by Maven Central). Only the type is used (the app looks up a debug provider factory by
// reflection and finds none here).
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
