// Stand-in for com.google.firebase.perf.FirebasePerformance (firebase-perf is not served by Maven
// Central). Keeps the collection switch the app sets; nothing is measured or sent.
package com.google.firebase.perf;

public class FirebasePerformance {
    private static FirebasePerformance instance;

    private boolean collectionEnabled = true;

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
