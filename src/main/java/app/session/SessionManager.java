/*
 * Keeps the app's active user and playlist ids in a private SharedPreferences file and mirrors
 * them in two MutableLiveData holders, from which switchMap builds derived LiveData for observers.
 * Every id change goes through applyActiveUserId or applyActivePlaylistId, which update the
 * LiveData (setValue on the main thread, postValue elsewhere) and then persist the id. The public
 * setters only queue tasks on a single-thread executor, so they return before the change is
 * applied. The same preferences also hold, per user and playlist, the last live channel, live
 * group and VOD group, plus a sync session id, a cloud-sync rate-limit time and the onboarding
 * connection mode. One process-wide instance comes from getInstance.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.media3.exoplayer.audio.c_2;
import androidx.media3.exoplayer.source.preload.i_2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SessionManager {
    private static final String TAG = "SessionManager";

    /**
     * -1 means "no user" or "no playlist"; it is the default for every id read here and the value
     * written when the session is cleared.
     */
    public static final long INVALID_ID = -1;
    private static final String PREF_ACTIVE_USER = "activeUserId";
    private static final String PREF_ACTIVE_PLAYLIST = "activePlaylistId";
    /**
     * Each prefix is followed by userId + "_" + playlistId, so user 7 on playlist 3 uses
     * "lastLiveChannel_7_3" and every user keeps a separate memory per playlist.
     */
    private static final String PREF_LAST_LIVE_GROUP_PREFIX = "lastLiveGroup_";
    private static final String PREF_LAST_LIVE_CHANNEL_PREFIX = "lastLiveChannel_";
    private static final String PREF_SYNC_SESSION_ID = "syncSessionId";
    private static final String PREF_CLOUD_SYNC_RATE_LIMIT_UNTIL = "cloud_sync_rate_limit_until";

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile SessionManager instance;

    public final SharedPreferences prefs;
    /** The same preferences, under the name the session tasks use. */
    public final SharedPreferences sharedPreferences;
    public final AppDatabase database;
    public final Context appContext;

    public final MutableLiveData<Long> activeUserIdData;
    public final MutableLiveData<Long> activePlaylistIdData;
    /**
     * One worker thread, so tasks from setActivePlaylistId and setActiveUserAndPlaylist run one at
     * a time, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final LiveData<Object> activeUserData;
    public final LiveData<Object> activePlaylistData;
    /** The active playlist's row, under the name the films screen observes. */
    public final LiveData<Object> playlistIdTransformed;

    public SessionManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences("UserSessionPrefs", Context.MODE_PRIVATE);
        this.sharedPreferences = prefs;
        this.database = AppDatabase.getInstance(appContext);
        // Seeded from the stored ids so that observers see the persisted session as soon as the
        // manager exists, or -1 when nothing is stored.
        this.activeUserIdData = new MutableLiveData<>(readLongPref(prefs, PREF_ACTIVE_USER, INVALID_ID));
        this.activePlaylistIdData = new MutableLiveData<>(readLongPref(prefs, PREF_ACTIVE_PLAYLIST, INVALID_ID));
        Log.d(TAG, "SessionManager Pré-Initialisation - UserID(Prefs): " + getActiveUserId() + ", PlaylistID(Prefs): " + getActivePlaylistId());
        // Derived data that follows the active user and playlist ids
        this.activeUserData = Transformations.switchMap(activeUserIdData, new SessionTransform(this, 0));
        // switchMap calls a new SessionTransform-built source each time the playlist id changes;
        // mode 1 here and mode 0 above tell the two transforms apart.
        this.activePlaylistData = Transformations.switchMap(activePlaylistIdData, new SessionTransform(this, 1));
        // The same object as activePlaylistData, so both names always deliver the same emissions.
        this.playlistIdTransformed = activePlaylistData;
    }

    /**
     * The unlocked check skips locking once the instance exists; the second check inside the lock
     * stops two threads that both saw null from building two managers. Only the first caller's
     * context is used.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
        return instance;
    }

    // Older preference files may hold the value as an int instead of a long
    public static long readLongPref(SharedPreferences prefs, String key, long defaultValue) {
        // getLong throws ClassCastException when the key was stored with another type; an int is
        // then widened (stored 5 gives 5L), and any other failure returns the default.
        try {
            return prefs.getLong(key, defaultValue);
        } catch (ClassCastException ignored) {
            try {
                return prefs.getInt(key, (int) defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * An equal value returns early so observers are not notified again. setValue applies at once
     * on the main thread; postValue from other threads is delivered later, so getValue right after
     * may still return the old id.
     */
    public static void postValueSafely(MutableLiveData<Long> liveData, long value) {
        Long currentValue = liveData.getValue();
        if (currentValue != null && currentValue == value) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /**
     * Runs on the calling thread, not the executor. The user is cleared first, so the previous
     * user is also dropped from the repository's unlocked set, then the playlist, then the sync
     * session id.
     */
    public void clearActiveSession() {
        Log.i(TAG, "Effacement synchrone de la session active");
        applyActiveUserId(INVALID_ID);
        applyActivePlaylistId(INVALID_ID);
        prefs.edit().remove(PREF_SYNC_SESSION_ID).apply();
    }

    public long getActivePlaylistId() {
        Long currentPlaylistId = activePlaylistIdData.getValue();
        // When the LiveData holds no value, the stored id is returned and posted back; the post is
        // asynchronous, so this call's answer comes from the preferences.
        if (currentPlaylistId == null) {
            currentPlaylistId = readLongPref(prefs, PREF_ACTIVE_PLAYLIST, INVALID_ID);
            Log.w(TAG, "getActivePlaylistId: LiveData était null, lecture depuis SharedPreferences -> " + currentPlaylistId);
            activePlaylistIdData.postValue(currentPlaylistId);
        }
        return currentPlaylistId;
    }

    public long getActiveUserId() {
        Long currentUserId = activeUserIdData.getValue();
        if (currentUserId == null) {
            currentUserId = readLongPref(prefs, PREF_ACTIVE_USER, INVALID_ID);
            Log.w(TAG, "getActiveUserId: LiveData était null, lecture depuis SharedPreferences -> " + currentUserId);
            activeUserIdData.postValue(currentUserId);
        }
        return currentUserId;
    }

    /**
     * Returns -1 when the playlist or the active user is -1 or nothing was saved. Values are
     * written as int; a key stored as long is read and cast to int.
     */
    public int getLastLiveChannelId(long playlistId) {
        if (playlistId == INVALID_ID) {
            return -1;
        }
        long userId = getActiveUserId();
        if (userId == INVALID_ID) {
            return -1;
        }
        String key = PREF_LAST_LIVE_CHANNEL_PREFIX + userId + "_" + playlistId;
        int result;
        try {
            result = prefs.getInt(key, -1);
        } catch (ClassCastException ignored) {
            try {
                result = (int) prefs.getLong(key, INVALID_ID);
            } catch (Exception e) {
                result = -1;
            }
        }
        Log.d(TAG, "getLastLiveChannelId: Récupération chaîne " + result + " pour utilisateur " + userId + ", playlist " + playlistId);
        return result;
    }

    /**
     * Same rules as getLastLiveChannelId, but the group is read as a long through readLongPref.
     */
    public long getLastLiveGroupId(long playlistId) {
        if (playlistId == INVALID_ID) {
            return INVALID_ID;
        }
        long userId = getActiveUserId();
        if (userId == INVALID_ID) {
            return INVALID_ID;
        }
        String key = PREF_LAST_LIVE_GROUP_PREFIX + userId + "_" + playlistId;
        long result = readLongPref(prefs, key, INVALID_ID);
        Log.d(TAG, "getLastLiveGroupId: Récupération groupe " + result + " pour utilisateur " + userId + ", playlist " + playlistId);
        return result;
    }

    /**
     * Reads the preferences, not the LiveData, so it reflects the last applied ids even while a
     * posted LiveData update is still pending.
     */
    public UserPlaylistPair getSessionState() {
        long userId = readLongPref(prefs, PREF_ACTIVE_USER, INVALID_ID);
        long playlistId = readLongPref(prefs, PREF_ACTIVE_PLAYLIST, INVALID_ID);
        return new UserPlaylistPair(userId, playlistId);
    }

    public String getSyncSessionId() {
        // null when no id was stored or after clearActiveSession or a blank setSyncSessionId
        // removed it.
        return prefs.getString(PREF_SYNC_SESSION_ID, null);
    }

    public String getSessionId() {
        return getSyncSessionId();
    }

    public long getUserId() {
        return getActiveUserId();
    }

    public long getPlaylistId() {
        return getActivePlaylistId();
    }

    public void saveLastLiveChannelId(int channelId, long playlistId) {
        // Channel ids of 0 or below are ignored, so they never overwrite the remembered channel.
        if (playlistId == INVALID_ID || channelId <= 0) {
            return;
        }
        long userId = getActiveUserId();
        if (userId == INVALID_ID) {
            return;
        }
        String key = PREF_LAST_LIVE_CHANNEL_PREFIX + userId + "_" + playlistId;
        prefs.edit().putInt(key, channelId).apply();
        appContext.getApplicationContext();
        Log.d(TAG, "saveLastLiveChannelId: Sauvegarde chaîne " + channelId + " pour utilisateur " + userId + ", playlist " + playlistId);
    }

    public void saveLastLiveGroupId(long playlistId, long groupId) {
        // Unlike the channel, any group id is accepted, including -1.
        if (playlistId == INVALID_ID) {
            return;
        }
        long userId = getActiveUserId();
        if (userId == INVALID_ID) {
            return;
        }
        String key = PREF_LAST_LIVE_GROUP_PREFIX + userId + "_" + playlistId;
        prefs.edit().putLong(key, groupId).apply();
        appContext.getApplicationContext();
        Log.d(TAG, "saveLastLiveGroupId: Sauvegarde groupe " + groupId + " pour utilisateur " + userId + ", playlist " + playlistId);
    }

    public void setActivePlaylistId(long playlistId) {
        Log.d(TAG, "setActivePlaylistId (appel wrapper) pour PlaylistID: " + playlistId + ". Redirection vers setActiveUserAndPlaylist.");
        // Only queues the task; the active playlist has not changed yet when this returns.
        executor.execute(new c_2(this, playlistId, 9));
    }

    public void applyActivePlaylistId(long playlistId) {
        // On the main thread the new id is compared with the LiveData value. Elsewhere it is
        // compared with the stored id, because the LiveData may not yet show values that are still
        // posted. An equal id returns before the preferences are rewritten, and the LiveData is
        // updated before the id is persisted.
        boolean canApplyImmediately = Looper.myLooper() == Looper.getMainLooper();
        if (canApplyImmediately) {
            if (playlistId == activePlaylistIdData.getValue()) return;
            activePlaylistIdData.setValue(playlistId);
        } else {
            if (playlistId == readLongPref(prefs, PREF_ACTIVE_PLAYLIST, INVALID_ID)) return;
            activePlaylistIdData.postValue(playlistId);
        }
        prefs.edit().putLong(PREF_ACTIVE_PLAYLIST, playlistId).apply();
        Log.d(TAG, "setActivePlaylistIdInternal: Playlist ID mis à jour -> Prefs=" + playlistId + ", LiveData trigger");
    }

    // Retries only while the database reports a lock, with a doubling wait capped at one second
    public boolean setActivePlaylistWithRetry(long userId, long playlistId, String source) {
        // With four attempts the waits are 120, 240 and 480 ms after attempts 1 to 3; a fourth
        // failure returns false without sleeping, so the 1000 ms cap is not reached.
        long backoffMs = 120L;
        for (int attempt = 1; attempt <= 4; attempt++) {
            try {
                database.playlistDao().setActivePlaylist(userId, playlistId);
                return true;
            } catch (RuntimeException ex) {
                // A lock is recognised by the exception type or, for any other RuntimeException,
                // by a lowercase message holding one of three markers. Other errors, and those
                // with a null message, are rethrown at once.
                if (!(ex instanceof SQLiteDatabaseLockedException)) {
                    String message = ex.getMessage();
                    if (message == null) {
                        throw ex;
                    }
                    String normalizedMessage = message.toLowerCase();
                    if (!normalizedMessage.contains("database is locked")
                            && !normalizedMessage.contains("sqlitedatabase locked")
                            && !normalizedMessage.contains("sqlite_busy")) {
                        throw ex;
                    }
                }
                if (attempt >= 4) {
                    Log.e(TAG, source + ": abandon de setActivePlaylist après " + attempt
                            + " tentatives (userId=" + userId + ", playlistId=" + playlistId + ")", ex);
                    return false;
                }
                Log.w(TAG, source + ": DB verrouillée, retry " + attempt + "/4 (userId=" + userId
                        + ", playlistId=" + playlistId + ", attente=" + backoffMs + "ms)", ex);
                try {
                    Thread.sleep(backoffMs);
                } catch (InterruptedException interruptedException) {
                    // The interrupt flag is restored and the loop goes on; a later sleep then
                    // throws at once, so the remaining attempts run without waiting.
                    Thread.currentThread().interrupt();
                }
                backoffMs = Math.min(1000L, backoffMs * 2L);
            }
        }
        return false;
    }

    public void setActiveUserAndPlaylist(long userId, long playlistId) {
        Log.i(TAG, "setActiveUserAndPlaylist: Début. UserID Cible=" + userId + ", PlaylistID Cible=" + playlistId);
        // Queues the change on the executor and returns at once.
        executor.execute(new i_2(9, userId, playlistId, this));
    }

    /**
     * The check reads stored values: with user 7 and playlist 3 stored, setActiveUserId(7) passes
     * 3 and setActiveUserId(8) passes -1.
     */
    public void setActiveUserId(long userId) {
        Log.d(TAG, "setActiveUserId (appel wrapper) pour UserID: " + userId + ". Redirection vers setActiveUserAndPlaylist.");
        // Keeps the persisted playlist for the same user; another user gets their fallback playlist.
        long currentPlaylistId = userId == readLongPref(prefs, PREF_ACTIVE_USER, INVALID_ID) ? readLongPref(prefs, PREF_ACTIVE_PLAYLIST, INVALID_ID) : INVALID_ID;
        setActiveUserAndPlaylist(userId, currentPlaylistId);
    }

    public void applyActiveUserId(long userId) {
        long previousUserId = readLongPref(prefs, PREF_ACTIVE_USER, INVALID_ID);
        // When a real previous user is replaced, that id is removed from the repository's
        // unlockedUserIds; any exception there is swallowed so the switch still proceeds.
        if (previousUserId != userId) {
            if (previousUserId != INVALID_ID) {
                try {
                    ContentRepository repository = ContentRepository.getInstance(appContext);
                    ((Set) repository.unlockedUserIds).remove(previousUserId);
                    ((Context) repository.context).getApplicationContext();
                } catch (Exception ignored) {
                }
            }
        }
        Long currentValInLiveData = activeUserIdData.getValue();
        boolean canUpdateLiveDataDirectly = Looper.myLooper() == Looper.getMainLooper();
        // Returns early only when both the preferences and the LiveData already hold this id; if
        // either differs, both are written again (stored 7 with LiveData -1 re-emits 7).
        if (previousUserId == userId && currentValInLiveData != null && currentValInLiveData == userId) {
            return;
        }
        if (canUpdateLiveDataDirectly) {
            activeUserIdData.setValue(userId);
        } else {
            activeUserIdData.postValue(userId);
        }
        prefs.edit().putLong(PREF_ACTIVE_USER, userId).apply();
        Log.d(TAG, "setActiveUserIdInternal: User ID mis à jour -> Prefs=" + userId + ", LiveData trigger");
    }

    public void setCloudSyncRateLimitUntil(long retryAtMs) {
        SharedPreferences.Editor edit = prefs.edit();
        // Zero or a negative time removes the key; a positive retryAtMs is stored as given.
        if (retryAtMs <= 0) {
            edit.remove(PREF_CLOUD_SYNC_RATE_LIMIT_UNTIL);
        } else {
            edit.putLong(PREF_CLOUD_SYNC_RATE_LIMIT_UNTIL, retryAtMs);
        }
        edit.apply();
    }

    /**
     * Order of choice: the playlist the database marks active for the user; otherwise the user's
     * first playlist, marked active with retries before it is applied. If marking fails or the
     * user has no playlists, the active playlist becomes -1. The active user id is not changed.
     */
    public void setFallbackActivePlaylistForUser(long userId) {
        if (userId == INVALID_ID) {
            applyActivePlaylistId(INVALID_ID);
            return;
        }
        AppDatabase db = database;
        PlaylistEntity activePlaylist = db.playlistDao().getActivePlaylistForUser(userId);
        if (activePlaylist != null) {
            applyActivePlaylistId(activePlaylist.getPlaylistId());
            Log.d(TAG, "setFallbackActivePlaylistForUser: Playlist active trouvée en DB (" + activePlaylist.getPlaylistId() + ") pour user " + userId);
        } else {
            ArrayList<PlaylistEntity> userPlaylists = db.playlistDao().getPlaylistsForUser(userId);
            if (!userPlaylists.isEmpty()) {
                PlaylistEntity firstPlaylist = userPlaylists.get(0);
                if (setActivePlaylistWithRetry(userId, firstPlaylist.getPlaylistId(), "setFallbackActivePlaylistForUser")) {
                    applyActivePlaylistId(firstPlaylist.getPlaylistId());
                    Log.d(TAG, "setFallbackActivePlaylistForUser: Première playlist (" + firstPlaylist.getPlaylistId() + ") activée pour user " + userId);
                } else {
                    applyActivePlaylistId(INVALID_ID);
                }
            } else {
                applyActivePlaylistId(INVALID_ID);
            }
        }
    }

    public void setSyncSessionId(String syncSessionId) {
        SharedPreferences.Editor editor = prefs.edit();
        // null, empty or whitespace-only ids remove the key instead of storing it.
        if (syncSessionId == null || syncSessionId.trim().isEmpty()) {
            editor.remove(PREF_SYNC_SESSION_ID);
        } else {
            editor.putString(PREF_SYNC_SESSION_ID, syncSessionId);
        }
        editor.apply();
        Log.d(TAG, "setSyncSessionId: " + (syncSessionId != null ? "stored" : "cleared"));
    }

    /**
     * A -1 user clears both ids and succeeds. A given playlist must exist and belong to userId,
     * checked before any state changes, so a rejected request leaves the session as it was. A -1
     * playlist is accepted and clears the active playlist. Any exception returns false, possibly
     * after the user was already applied.
     */
    public boolean syncActivePlaylistSelection(long userId, long playlistId) {
        try {
            if (userId == INVALID_ID) {
                applyActiveUserId(INVALID_ID);
                applyActivePlaylistId(INVALID_ID);
                return true;
            }
            PlaylistEntity playlist = null;
            if (playlistId != INVALID_ID) {
                playlist = database.playlistDao().getPlaylistById(playlistId);
                if (playlist == null || playlist.getUserOwnerId() != userId) {
                    Log.e(TAG, "syncActivePlaylistSelection: playlist invalide pour userId=" + userId + ", playlistId=" + playlistId);
                    return false;
                }
            }
            applyActiveUserId(userId);
            updateLastActiveTimestamp(userId);
            applyActivePlaylistId(playlist != null ? playlist.getPlaylistId() : playlistId);
            Log.i(TAG, "syncActivePlaylistSelection: session synchronisee -> User: "
                    + readLongPref(prefs, PREF_ACTIVE_USER, INVALID_ID)
                    + ", Playlist: " + readLongPref(prefs, PREF_ACTIVE_PLAYLIST, INVALID_ID));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "syncActivePlaylistSelection: erreur inattendue", e);
            return false;
        }
    }

    public void refreshLiveData() {
        // Pushes the stored ids into the LiveData again; postValueSafely skips those already
        // equal.
        long currentUserId = readLongPref(prefs, PREF_ACTIVE_USER, INVALID_ID);
        long currentPlaylistId = readLongPref(prefs, PREF_ACTIVE_PLAYLIST, INVALID_ID);
        postValueSafely(activeUserIdData, currentUserId);
        postValueSafely(activePlaylistIdData, currentPlaylistId);
    }

    public static long getLongSafe(SharedPreferences prefs, String key, long defaultValue) {
        // Same result as readLongPref, under another name; getLongPref below does the same.
        return readLongPref(prefs, key, defaultValue);
    }

    public long getCurrentUserId() {
        return getActiveUserId();
    }

    public long getCurrentPlaylistId() {
        return getActivePlaylistId();
    }

    public static long getLongPref(SharedPreferences prefs, String key, long defaultValue) {
        return readLongPref(prefs, key, defaultValue);
    }

    public void setActiveUserIdInternal(long userId) {
        // These Internal methods delegate on the caller's thread, with no executor hop.
        applyActiveUserId(userId);
    }

    public void setActivePlaylistIdInternal(long playlistId) {
        applyActivePlaylistId(playlistId);
    }

    public void updateLastActiveTimestampForUserInternal(long userId) {
        updateLastActiveTimestamp(userId);
    }

    public void updateLastActiveTimestamp(long userId) {
        // A locked database is logged and skipped with no retry, unlike
        // setActivePlaylistWithRetry; other exceptions from markActive reach the caller.
        if (userId == INVALID_ID) {
            return;
        }
        try {
            database.userDao().markActive(userId);
        } catch (SQLiteDatabaseLockedException e) {
            Log.w(TAG, "updateLastActiveTimestamp skipped (database locked) for userId=" + userId, e);
        }
    }

    // --- app-vod: last films/series group, per user and playlist (FilmsActivity.loadGroup) ---
    public void saveLastVodGroupId(long playlistId, long groupId) {
        // Nothing is saved without a playlist or an active user, so the key always holds real ids.
        if (playlistId == INVALID_ID) {
            return;
        }
        long userId = getActiveUserId();
        if (userId == INVALID_ID) {
            return;
        }
        prefs.edit().putLong("last_vod_group_" + userId + "_" + playlistId, groupId).apply();
    }

    /** The group saveLastVodGroupId saved last for the active user and this playlist, -1 when none. */
    public long getLastVodGroupId(long playlistId) {
        // Reads with getLong directly and does not check the user, so with no active user the key
        // "last_vod_group_-1_<playlist>" is looked up; saveLastVodGroupId never writes it, so the
        // result is -1.
        return prefs.getLong("last_vod_group_" + getActiveUserId() + "_" + playlistId, INVALID_ID);
    }

    // Connection analytics of the onboarding screens (QR, Xtream, URL...).
    private static final String PREF_CONNECTION_MODE = "connection_mode";

    /** The app's FirebaseAnalytics, made on first use. */
    public Object firebaseAnalytics = null;

    /** Remembers how the user is connecting ("qr", "xtream", "url"...); analytics get ready. */
    public void setConnectionMode(String mode) {
        // The mode is persisted first; the analytics instance is created on the first call and
        // reused afterwards.
        prefs.edit().putString(PREF_CONNECTION_MODE, mode).apply();
        if (firebaseAnalytics == null) {
            firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(appContext);
        }
    }

    /** Records the connection method used, in the preferences and as an analytics event. */
    public void trackConnectionMethod(String method) {
        // Goes through setConnectionMode so that firebaseAnalytics exists before the cast below;
        // the event "connection_method" carries the method in the "method" parameter.
        setConnectionMode(method);
        android.os.Bundle params = new android.os.Bundle();
        params.putString("method", method);
        ((com.google.firebase.analytics.FirebaseAnalytics) firebaseAnalytics).logEvent("connection_method", params);
    }

    /** Marks whether a QR pairing session is waiting for a link (kept in the preferences). */
    public void setQrSessionActive(boolean active) {
        // Written asynchronously with apply, like the other preference writes here.
        prefs.edit().putBoolean("qr_session_active", active).apply();
    }
}
