/*
 * Holds an immutable pair of durations in milliseconds: how long a scroll runs and how long to
 * wait before moving focus. Equality and hashing use both fields, and toString prints them by
 * name.
 */
package app.epg;


public final class ScrollTiming {
    public final long focusDelayMs;
    public final long scrollDurationMs;

    public ScrollTiming(long scrollDurationMs, long focusDelayMs) {
        this.scrollDurationMs = scrollDurationMs;
        this.focusDelayMs = focusDelayMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScrollTiming)) {
            return false;
        }
        ScrollTiming scrollTiming = (ScrollTiming) obj;
        if (this.scrollDurationMs != scrollTiming.scrollDurationMs) {
            return false;
        }
        return this.focusDelayMs == scrollTiming.focusDelayMs;
    }

    public final int hashCode() {
        // Computes 31 times the scroll hash plus the focus hash, so two instances that are equal
        // under equals always hash alike.
        return Long.hashCode(this.focusDelayMs) + (Long.hashCode(this.scrollDurationMs) * 31);
    }

    public final String toString() {
        // For example, a scroll of 300 and a delay of 100 print as
        // "ScrollTiming(scrollDurationMs=300, focusDelayMs=100)".
        StringBuilder sb = new StringBuilder("ScrollTiming(scrollDurationMs=");
        sb.append(this.scrollDurationMs);
        sb.append(", focusDelayMs=");
        return sb.append(this.focusDelayMs).append(")").toString();
    }
}
