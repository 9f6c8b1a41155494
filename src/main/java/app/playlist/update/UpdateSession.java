package app.playlist.update;

/**
 * One run of a playlist update as the updater sees it: overall progress, per-category progress,
 * the end of the run, and whether it may go on. isActive() is true while the run may continue;
 * isCancelled() is its negation.
 */
public interface UpdateSession {

    boolean isActive();

    default boolean isCancelled() {
        return !isActive();
    }

    /** Overall progress in percent with a status line. */
    void report(int percent, String message);

    /** Progress of one category ("channels", "films", "series"). */
    void publish(String category, int processed, int total, String step, int percent);

    /** Ends the run with a final message. */
    void finish(String message, boolean success);
}
