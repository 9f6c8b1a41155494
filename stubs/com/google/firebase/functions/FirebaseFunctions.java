// Stand-in for com.google.firebase.functions.FirebaseFunctions (firebase-functions is not served
// by Maven Central). There is no backend: every callable fails (see HttpsCallableReference).
package com.google.firebase.functions;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFunctions {
    private static final Map<String, FirebaseFunctions> instances = new HashMap<>();

    private final String region;

    private FirebaseFunctions(String region) {
        this.region = region;
    }

    public static synchronized FirebaseFunctions getInstance(String regionOrCustomDomain) {
        FirebaseFunctions functions = instances.get(regionOrCustomDomain);
        if (functions == null) {
            functions = new FirebaseFunctions(regionOrCustomDomain);
            instances.put(regionOrCustomDomain, functions);
        }
        return functions;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name, region);
    }
}
