/*
 * Receives the outcome of a request, either the response body or an error text.
 */
package com.renvavo.sportsguide.sports.task;

public interface NetworkCallback {
    void onSuccess(String result);

    void onError(String error);
}
