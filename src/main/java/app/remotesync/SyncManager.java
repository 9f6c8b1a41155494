package app.remotesync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.leanback.widget.c0_2;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dispatch2.DispatchRunnable;
import app.epg.AppPrefs;
import app.session.SessionManager;
import app.session.SubscriptionManager;
import com.albevo.wave_iptv.AppDatabase;

/**
 * Pushes local changes (favourites, history, playback progress) of the active playlist to the
 * cloud. Requests are collected per "userId:playlistId" in {@link #pendingSyncs} and pushed after
 * a short quiet delay, so a burst of changes gives one push.
 */
public final class SyncManager {
    static final long PUSH_DELAY_MS = 3000L;
    private static volatile SyncManager instance;

    public final Object lock = new Object();
    /** Pending pushes, by "userId:playlistId". */
    public final Map<String, PendingSync> pendingSyncs = new HashMap<>();
    /** Change types waiting for the push of the active playlist. */
    public final EnumSet<SyncType> pendingChanges = EnumSet.noneOf(SyncType.class);
    /** The posted push of the active playlist, or null. */
    public Runnable pendingPush;

    public final SessionManager session;
    public final SessionManager sessionManager;
    /** Holds the PlaylistSyncMappingDao in its dao field. */
    public final AppPrefs daoHolder;
    public final AppPrefs appPrefs;
    public final SubscriptionManager subscriptionManager;
    /** The remote playlist repository (Cloud Functions). */
    public final c0_2 cloudSync;
    public final c0_2 cloudClient;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SyncManager(Context context) {
        Context app = context.getApplicationContext();
        session = SessionManager.getInstance(app);
        sessionManager = session;
        AppPrefs holder = new AppPrefs(null, null, 0);
        holder.dao = AppDatabase.getInstance(app).playlistSyncMappingDao();
        daoHolder = holder;
        appPrefs = holder;
        subscriptionManager = SubscriptionManager.getInstance(app);
        cloudSync = new c0_2(app, 5);
        cloudClient = cloudSync;
    }

    public static SyncManager getInstance(Context context) {
        SyncManager local = instance;
        if (local == null) {
            synchronized (SyncManager.class) {
                local = instance;
                if (local == null) {
                    local = new SyncManager(context);
                    instance = local;
                }
            }
        }
        return local;
    }

    /** A general change of the active playlist. */
    public void requestSync() {
        requestSync(SyncType.GENERAL);
    }

    /** A change of the given type in the active playlist, pushed after the quiet delay. */
    public void requestSync(SyncType type) {
        synchronized (lock) {
            pendingChanges.add(type);
            if (pendingPush != null) handler.removeCallbacks(pendingPush);
            final DispatchRunnable push = new DispatchRunnable(this, 4);
            pendingPush = () -> executor.execute(push);
            handler.postDelayed(pendingPush, PUSH_DELAY_MS);
        }
    }

    /** Pushes the active playlist now. */
    public void sync() {
        synchronized (lock) {
            if (pendingPush != null) handler.removeCallbacks(pendingPush);
        }
        executor.execute(new DispatchRunnable(this, 4));
    }

    public void requestSync(long userId, long playlistId) {
        requestSync(userId, playlistId, SyncType.GENERAL, false);
    }

    /** A change of the given type in the given playlist; forceFull asks for a full push. */
    public void requestSync(long userId, long playlistId, SyncType type, boolean forceFull) {
        if (userId == -1L || playlistId == -1L) {
            Log.d("CloudSyncAutoPush", "requestSync() skipped: invalid ids");
            return;
        }
        final String key = userId + ":" + playlistId;
        synchronized (lock) {
            PendingSync pending = pendingSyncs.get(key);
            boolean scheduled = pending != null;
            if (pending == null) {
                pending = new PendingSync();
                pendingSyncs.put(key, pending);
            }
            pending.sources.add(type);
            pending.forceFull |= forceFull;
            if (scheduled) return;
        }
        final androidx.media3.exoplayer.source.preload.i_2 push =
                new androidx.media3.exoplayer.source.preload.i_2(8, userId, playlistId, this);
        handler.postDelayed(() -> executor.execute(push), PUSH_DELAY_MS);
    }

    /** A general change (such as the favourites' order) in the given playlist. */
    public void scheduleSync(long userId, long playlistId) {
        requestSync(userId, playlistId);
    }

    /** Pushes the active playlist now, after a change such as a cleared history. */
    public void triggerSync() {
        sync();
    }

    public void notifyChange(long userId, long playlistId, SyncType type, boolean forceFull) {
        requestSync(userId, playlistId, type, forceFull);
    }

    /** Drops the posted push of the active playlist before it starts. */
    public void cancelPendingPush() {
        synchronized (lock) {
            if (pendingPush != null) {
                handler.removeCallbacks(pendingPush);
                pendingPush = null;
            }
        }
    }
}
