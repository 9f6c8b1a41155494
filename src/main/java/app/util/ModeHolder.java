/*
 * Lets only one refresh mode run at a time, using a shared atomic slot that holds NONE when idle.
 * acquire claims the slot only from NONE, and release resets it to NONE only while the given mode
 * still holds it.
 */
package app.util;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ModeHolder {

    // Refresh mode currently running; NONE when idle
    public static final AtomicReference<RefreshMode> current =
            new AtomicReference<>(RefreshMode.NONE);

    public static RefreshMode getCurrent() {
        return current.get();
    }

    public static boolean acquire(RefreshMode mode) {
        if (mode == RefreshMode.NONE) return false;
        // Returns false once another mode holds the slot. Acquiring the mode already held also
        // fails: with AUTO held, acquire(AUTO) returns false.
        while (!current.compareAndSet(RefreshMode.NONE, mode)) {
            if (current.get() != RefreshMode.NONE) return false;
        }
        return true;
    }

    public static void release(RefreshMode mode) {
        if (mode == RefreshMode.NONE) return;
        while (!current.compareAndSet(mode, RefreshMode.NONE)) {
            if (current.get() != mode) break;
        }
    }
}
