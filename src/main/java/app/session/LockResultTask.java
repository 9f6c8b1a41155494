package app.session;

import app.epg.GroupUnlockCallback;

/**
 * Hands a group lock lookup (EpgStore, app.epg.SearchSyncTask) to its callback on the main
 * thread. Kind 0 is the only kind the app posts.
 */
public final class LockResultTask implements Runnable {
    public final GroupUnlockCallback callback;
    public final boolean locked;
    public final int kind;

    public LockResultTask(GroupUnlockCallback callback, boolean locked, int kind) {
        this.callback = callback;
        this.locked = locked;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onUnlockResult(locked);
    }
}
