/*
 * Holds polling, timeout, retry and buffer durations in milliseconds. The five-argument
 * constructor clamps its inputs in the same way for every kind. Neither constructor sets the
 * buffer fields, so they start at 0.
 */
package app.epg;

public final class NetworkTimeouts {
    public int pollIntervalMs;
    public int timeoutMs;
    public int maxTimeoutMs;
    public int retryDelayMs;
    /** Buffer durations (AppUtils.loadBufferConfig). */
    public int minBufferMs;
    public int maxBufferMs;
    public int playbackBufferMs;
    public int rebufferMs;

    public NetworkTimeouts(int pollIntervalMs, int timeoutMs, int maxTimeoutMs, int retryDelayMs, int kind) {
        switch (kind) {
            case 1:
                this.pollIntervalMs = Math.max(100, Math.min(pollIntervalMs, 1500));
                // Example: a timeoutMs of 5000 becomes 7000, and 150000 becomes 120000.
                int timeout = Math.max(7000, Math.min(timeoutMs, 120000));
                this.timeoutMs = timeout;
                // maxTimeoutMs is kept at least timeoutMs + 4000 and at most 180000. With a
                // timeout of 7000 and a max of 0 it becomes 11000.
                this.maxTimeoutMs = Math.max(timeout + 4000, Math.min(Math.max(maxTimeoutMs, timeout + 4000), 180000));
                this.retryDelayMs = Math.max(250, Math.min(retryDelayMs, 5000));
                break;
            default:
                this.pollIntervalMs = Math.max(100, Math.min(pollIntervalMs, 1500));
                int defaultTimeout = Math.max(7000, Math.min(timeoutMs, 120000));
                this.timeoutMs = defaultTimeout;
                this.maxTimeoutMs = Math.max(defaultTimeout + 4000, Math.min(Math.max(maxTimeoutMs, defaultTimeout + 4000), 180000));
                this.retryDelayMs = Math.max(250, Math.min(retryDelayMs, 5000));
                break;
        }
    }

    public NetworkTimeouts() {}

}
