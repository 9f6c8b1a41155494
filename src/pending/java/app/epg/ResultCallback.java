package app.epg;

/**
 * Callback that receives whether an operation succeeded.
 */
public interface ResultCallback {
    /**
     * Single method, so it can be implemented with a lambda.
     */
    void onResult(boolean success);
}
