/*
 * Receives a request's outcome: response body text or an error message.
 */
package com.renvavo.w.a.v.e.network;

public interface NetworkCallback {
    void onSuccess(String data);
    void onError(String error);
}
