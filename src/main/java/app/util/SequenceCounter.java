/*
 * Holds one static AtomicReference shared by the process, starting at null, and two per-instance
 * AtomicLong counters starting at zero, all updated through the atomic classes' own operations.
 */
package app.util;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class SequenceCounter {
    public static final AtomicReference current = new AtomicReference(null);
    public final AtomicLong sequence = new AtomicLong();
    public final AtomicLong generation = new AtomicLong();
}
