package session;

import android.content.Context;

/**
 * The cloud playlist sync session of this app run: the coordinator starts one with the id of the
 * signed-in session before it pulls, so later steps know which session they belong to.
 */
public final class SyncSessionManager {
    private static volatile SyncSessionManager instance;

    private final Context context;
    private volatile String sessionId;
    private volatile long startedAt;

    private SyncSessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SyncSessionManager getInstance(Context context) {
        SyncSessionManager local = instance;
        if (local == null) {
            synchronized (SyncSessionManager.class) {
                local = instance;
                if (local == null) {
                    local = new SyncSessionManager(context);
                    instance = local;
                }
            }
        }
        return local;
    }

    /** Makes the session current (a null or blank id starts an anonymous session). */
    public void startSession(String sessionId) {
        this.sessionId = sessionId == null || sessionId.trim().isEmpty() ? null : sessionId.trim();
        this.startedAt = System.currentTimeMillis();
    }
}
