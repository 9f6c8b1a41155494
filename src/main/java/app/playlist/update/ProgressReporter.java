/*
 * Contract for reporting a percentage with a subtitle and for polling cancellation.
 */
package app.playlist.update;

public interface ProgressReporter {
    void report(int percent, String subtitle);
    boolean isCancelled();
}
