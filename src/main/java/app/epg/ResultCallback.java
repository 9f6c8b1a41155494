package app.epg;

/**
 * Receives the {@link PresetOption} picked in a settings choice list.
 */
public interface ResultCallback {
    /**
     * Single method, so it can be implemented with a lambda.
     */
    void onResult(PresetOption result);
}
