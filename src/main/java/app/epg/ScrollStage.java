/*
 * Value object pairing a threshold with a scroll duration, with equality, hashing and text form
 * over both fields.
 */
package app.epg;


public final class ScrollStage {
    public final long scrollDurationMs;
    public final long thresholdMs;

    /**
     * The threshold comes first and the duration second; swapping them gives a different, unequal
     * stage.
     */
    public ScrollStage(long j, long j2) {
        this.thresholdMs = j;
        this.scrollDurationMs = j2;
    }

    /**
     * Two stages are equal only when both fields match.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScrollStage)) {
            return false;
        }
        ScrollStage scrollStage = (ScrollStage) obj;
        if (this.thresholdMs != scrollStage.thresholdMs) {
            return false;
        }
        return this.scrollDurationMs == scrollStage.scrollDurationMs;
    }

    public final int hashCode() {
        // The hash is 31 times the threshold hash plus the duration hash, so stages that are equal
        // also hash alike.
        return Long.hashCode(this.scrollDurationMs) + (Long.hashCode(this.thresholdMs) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Stage(thresholdMs=");
        sb.append(this.thresholdMs);
        sb.append(", scrollDurationMs=");
        return sb.append(this.scrollDurationMs).append(")").toString();
    }
}
