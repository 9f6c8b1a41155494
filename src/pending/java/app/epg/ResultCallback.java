package app.epg;

/**
 * Callback that receives a {@link ResultValue}.
 */
public interface ResultCallback {
    /**
     * Single method, so it can be implemented with a lambda.
     */
    void onResult(ResultValue result);
}
