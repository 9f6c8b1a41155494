/*
 * Process-wide queue of positive ids: callers add ids one at a time and a consumer drains them all
 * at once. Both methods lock the class object, so a drain sees a consistent set, and ids added
 * afterwards wait for the next drain.
 */
package app.epg;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class PendingIdQueue {
    public static final LinkedHashSet pendingIds = new LinkedHashSet();

    public static final synchronized void queueId(long j) {
        synchronized (PendingIdQueue.class) {
            // Zero and negative ids are ignored, and the set drops duplicates, e.g. queuing 5
            // twice leaves one 5.
            if (j > 0) {
                pendingIds.add(Long.valueOf(j));
            }
        }
    }

    public static final synchronized Set drainPendingIds() {
        Set set;
        synchronized (PendingIdQueue.class) {
            LinkedHashSet linkedHashSet = pendingIds;
            if (linkedHashSet.isEmpty()) {
                set = SetsKt.emptySet();
            } else {
                // The set is copied before it is cleared, so later queueing does not change the
                // returned set; an empty queue returns an empty set without copying.
                set = CollectionsKt.toSet(linkedHashSet);
                linkedHashSet.clear();
            }
        }
        return set;
    }
}
