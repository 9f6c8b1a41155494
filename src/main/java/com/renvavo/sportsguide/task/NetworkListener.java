package com.renvavo.sportsguide.task;

/**
 * NetworkListener interface for handling network request callbacks.
 */
public interface NetworkListener {
    /**
     * Called when the network request is successful.
     *
     * @param data   The response body.
     * @param isCache Flag supplied by the caller.
     */
    void onSuccess(String data, boolean isCache);


    /**
     * Called when the network request fails.
     *
     * @param exception The exception that occurred during the request.
     * @param isCache  Flag supplied by the caller.
     */
    void onError(Exception exception, boolean isCache);
}
