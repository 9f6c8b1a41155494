// Stand-in for com.google.firebase.functions.HttpsCallableResult (firebase-functions is not served
// by Maven Central). What a callable returns; the functions stand-in never succeeds, so none is
// made outside this package.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
