package app.epg;

/**
 * Receives a position.
 */
public interface PositionCallback {
    /**
     * i is the reported position.
     */
    void onPosition(final int i);
}
