/*
 * Runs a staged content update for one user and playlist, keeping its progress in
 * SharedPreferences so that a stopped run can pick up at the saved content type. The constructor
 * resolves the ids and loads the playlist. By the playlist's type it then builds either an
 * UpdateServiceLogic backed by an IptvApi or an M3U setup, each with a two-thread pool. For "id"
 * playlists, processContentType handles one content type per call and returns a code from 1 to 4;
 * M3U playlists sync content and EPG in a single updateM3u call. EPG runs are guarded by a
 * per-playlist lease lock with resumable progress in a separate preferences file, and
 * shutdownExecutor stops the pool afterwards.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.update.model.EPGProcessingResult;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.api.IptvApi;
import app.epg.BackgroundTask;
import app.epg.EpgIdleTask;
import app.epg.TaskSupplier;
import app.playlist.update.M3uPlaylistUpdater;
import com.albevo.wave_iptv.update.logic.UpdateServiceLogic;
import com.albevo.wave_iptv.update.model.UpdateOptions;
import app.session.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import progress.EpgProgress;

import com.albevo.wave_iptv.update.model.ContentType;
import sync.state.PolicyOptions;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import smb.SmbClient;
import playback.EpisodeProgressWriter;

/**
 * Each instance serves one resolved user and playlist. The executor and the m3uPrepared and
 * epgSyncDone flags live only in memory, while run state lives in the "UpdateProgressPrefs",
 * "EPGProgressPrefs" and "IPTVPrefs" preferences files.
 */
public final class UpdateEngine {
    private static final String TAG = "UpdateEngine";
    /**
     * Keys passed through updateKey or epgKey get the playlist id appended. Keys used as they
     * stand, as in saveUpdateStatus and the last-status writes of resetUpdateState, are shared by
     * every playlist.
     */
    private static final String KEY_UPDATE_IS_RUNNING = "is_updating";
    private static final String KEY_UPDATE_CURRENT_TYPE = "current_content_type";
    private static final String PREF_UPDATE_PROGRESS = "UpdateProgressPrefs";
    private static final String PREF_IPTV_PREFS = "IPTVPrefs";
    private static final String KEY_UPDATE_START_TIME = "update_start_time";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_EPG_WORKER_ID = "epg_worker_id";
    private static final String KEY_EPG_LEASE_UNTIL = "epg_lease_until";
    private static final String KEY_EPG_WALL_TIME = "epg_wall_time";
    private static final String KEY_EPG_PROGRESS_COUNT = "epg_progress_count";
    private static final String KEY_EPG_INSERTED_COUNT = "epg_inserted_count";
    private static final String KEY_EPG_START_TIME = "epg_start_time";
    private static final String KEY_EPG_LAST_SAVE_TIME = "epg_last_save_time";
    private static final String PREF_EPG_PROGRESS = "EPGProgressPrefs";
    private static final String KEY_AUTO_UPDATE_IN_PROGRESS = "is_auto_update_in_progress";
    private static final String KEY_LAST_UPDATE_STATUS = "last_update_status";
    private static final String KEY_LAST_UPDATE_PROGRESS = "last_update_progress";
    /**
     * This holds the same string as KEY_LAST_UPDATE_TIME, but they don't collide. That one is
     * stored per playlist in UpdateProgressPrefs via updateKey, while this one is stored
     * unsuffixed in IPTVPrefs.
     */
    private static final String KEY_LAST_UPDATE_TIME_GLOBAL = "last_update_time";
    private static final String KEY_LAST_UPDATE_CHECK = "last_update_check";
    private static final String KEY_KEEP_FAVORITES = "keep_favorites";
    /**
     * The content type name in lower case is appended, then updateKey adds the playlist id. For
     * example, FILMS for playlist 42 gives "completed_films_42" and "completed_time_films_42".
     */
    private static final String KEY_CONTENT_COMPLETED_SUFFIX = "completed_";
    private static final String KEY_CONTENT_COMPLETED_TIME_SUFFIX = "completed_time_";
    /** processContentType's return codes 1 to 4, in that order (see there). */
    public enum Status {
        SUCCESS, DEFERRED, RETRY, FAILURE;

        /**
         * Maps by position in values(): 1 gives SUCCESS, 2 DEFERRED, 3 RETRY and 4 FAILURE. Any
         * code outside 1 to 4, such as 0 or 5, also gives FAILURE rather than throwing.
         */
        public static Status of(int code) {
            return code >= 1 && code <= 4 ? values()[code - 1] : FAILURE;
        }
    }

    public static final AtomicInteger instanceCounter = new AtomicInteger(0);
    public static final long STALE_THRESHOLD_MS = TimeUnit.MINUTES.toMillis(20L);

    static {
        TimeUnit.MINUTES.toMillis(50L);
    }

    public final Context context;
    public final long userId;
    public final long playlistId;
    public final AppDatabase database;
    public final UpdateServiceLogic updateLogic;
    public final PlaylistEntity playlist;
    public final boolean isM3u;
    public final ExecutorService executor;
    /**
     * Set once the M3U content sync has succeeded or had nothing selected, so later updateM3u
     * calls on this same instance skip straight to the EPG step. It is not persisted, so a new
     * engine repeats the sync.
     */
    public boolean m3uPrepared = false;
    /**
     * Set after a successful M3U EPG sync. While it is true, updateM3u resets the update state and
     * reports completion without rerunning EPG.
     */
    public boolean epgSyncDone = false;

    /**
     * Ids of zero or below fall back to the session's active user and playlist. A resulting -1 for
     * either is treated as not available, which leaves updateLogic and executor null, and
     * processContentType then returns 4. The final fields are filled from locals so each branch
     * assigns them exactly once.
     */
    public UpdateEngine(Context context, long userId, long playlistId) {
        this.context = context;
        SessionManager sessionManager = SessionManager.getInstance(context);
        this.userId = userId > 0L ? userId : sessionManager.getActiveUserId();
        this.playlistId = playlistId > 0L ? playlistId : sessionManager.getActivePlaylistId();
        this.database = AppDatabase.getInstance(context);
        // The playlist is looked up only when there is a database and a known id. A missing row
        // leaves it null and sends the constructor to the warning branch.
        if (this.database != null && this.playlistId != -1L) {
            this.playlist = database.playlistDao().getById(this.playlistId);
        } else {
            this.playlist = null;
        }

        UpdateServiceLogic localLogic = null;
        ExecutorService localExecutor = null;
        boolean localIsM3u = false;

        if (this.userId != -1L
                && this.playlistId != -1L
                && playlist != null) {
            String type = playlist.getType();
            // An "id" playlist, compared ignoring case, needs a non-empty server URL, username and
            // password. If any of them is empty, no logic or executor is built and
            // processContentType will return 4.
            if ("id".equalsIgnoreCase(type)) {
                if (!TextUtils.isEmpty(playlist.getServerUrl())
                        && !TextUtils.isEmpty(playlist.getUsername())
                        && !TextUtils.isEmpty(playlist.getPassword())) {
                    IptvApi api = new IptvApi(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword());
                    // Two worker threads, both named with TAG, are shared with UpdateServiceLogic;
                    // shutdownExecutor stops them.
                    localExecutor = Executors.newFixedThreadPool(
                            2,
                            r -> new Thread(r, TAG));
                    localLogic = new UpdateServiceLogic(context, database, api, com.albevo.wave_iptv.managers.SessionManager.getInstance(context), this.userId, this.playlistId, localExecutor);
                    Log.d(TAG, new StringBuilder("\u00e2\u0153\u2026 UpdateServiceLogic cr\u00c3\u00a9\u00c3\u00a9 - userId=")
                            .append(this.userId).append(", playlistId=").append(this.playlistId).toString());
                } else {
                    Log.e(TAG, "\u00e2\u009d\u0152 Playlist Xtream Codes incompl\u00c3\u00a8te - credentials manquants");
                }
            } else if (type != null && ("m3u".equalsIgnoreCase(type)
                    || "m3u_url".equalsIgnoreCase(type)
                    || "m3u_file".equalsIgnoreCase(type))) {
                // M3U playlists get an executor but no UpdateServiceLogic. For the EPG step,
                // updateEpgM3u later builds its own logic on this pool.
                localIsM3u = true;
                localExecutor = Executors.newFixedThreadPool(
                        2,
                        r -> new Thread(r, TAG));
                Log.d(TAG, "\u00e2\u0153\u2026 UpdateEngine configur\u00c3\u00a9 pour playlist M3U (playlistId=" + this.playlistId + ")");
            } else {
                Log.e(TAG, "\u00e2\u009d\u0152 Type de playlist non support\u00c3\u00a9: " + playlist.getType());
            }
        } else {
            Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f User/Playlist non disponibles ou playlist introuvable: userId=" + this.userId + ", playlistId=" + this.playlistId);
        }
        // Any type other than "id" and the three M3U names leaves both of these null and isM3u
        // false.
        this.updateLogic = localLogic;
        this.executor = localExecutor;
        this.isM3u = localIsM3u;
    }

    // Writes the status to IPTVPrefs only when one of the stored values differs.
    public static void saveUpdateStatus(UpdateEngine engine, String status, int progress) {
        // These keys are written without the playlist suffix, so the stored status and progress
        // are shared by all playlists. isUpdating reads a different, per-playlist flag in
        // UpdateProgressPrefs.
        SharedPreferences prefs = engine.context.getSharedPreferences(PREF_IPTV_PREFS, Context.MODE_PRIVATE);
        String lastStatus = prefs.getString(KEY_LAST_UPDATE_STATUS, "");
        // A null or blank status keeps the last stored one, so a call meant only to move progress
        // does not wipe the text.
        String newStatus = status != null ? status.trim() : "";
        if (TextUtils.isEmpty(newStatus)) {
            newStatus = lastStatus != null ? lastStatus : "";
        }
        // Progress is clamped to 0..100; for example, 130 is stored as 100 and -5 as 0.
        int clampedProgress = Math.max(0, Math.min(100, progress));
        boolean sameStatus = TextUtils.equals(lastStatus, newStatus);
        // The default -1 can never equal a clamped value, so the first call always counts as
        // changed.
        boolean sameProgress = prefs.getInt(KEY_LAST_UPDATE_PROGRESS, -1) == clampedProgress;
        boolean updating = prefs.getBoolean(KEY_UPDATE_IS_RUNNING, false);
        boolean autoUpdating = prefs.getBoolean(KEY_AUTO_UPDATE_IN_PROGRESS, false);
        // Also rewrites when either running flag is false, so every call leaves both flags true.
        // The timestamp only moves when something is written.
        if (!sameStatus || !sameProgress || !updating || !autoUpdating) {
            prefs.edit()
                    .putBoolean(KEY_UPDATE_IS_RUNNING, true)
                    .putBoolean(KEY_AUTO_UPDATE_IN_PROGRESS, true)
                    .putString(KEY_LAST_UPDATE_STATUS, newStatus)
                    .putInt(KEY_LAST_UPDATE_PROGRESS, clampedProgress)
                    .putLong(KEY_LAST_UPDATE_TIME_GLOBAL, System.currentTimeMillis())
                    .apply();
        }
    }

    /**
     * Appends "_" and the playlist id when the id is positive, so "is_updating" becomes
     * "is_updating_42". For zero or -1 the bare key is used and is shared by all such engines.
     */
    public String updateKey(String baseKey) {
        return playlistId > 0 ? baseKey + "_" + playlistId : baseKey;
    }

    /**
     * Same rule as updateKey, applied to keys in EPGProgressPrefs.
     */
    public String epgKey(String baseKey) {
        return playlistId > 0 ? baseKey + "_" + playlistId : baseKey;
    }

    /**
     * Reads the per-playlist flag that markUpdateStarted sets and resetUpdateState clears, not the
     * global flag that saveUpdateStatus writes to IPTVPrefs.
     */
    public boolean isUpdating() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UPDATE_PROGRESS, Context.MODE_PRIVATE);
        return prefs.getBoolean(updateKey(KEY_UPDATE_IS_RUNNING), false);
    }

    /**
     * Returns the type that the next processContentType call should handle.
     */
    public ContentType resumeOrStartUpdate() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UPDATE_PROGRESS, Context.MODE_PRIVATE);
        boolean isUpdating = prefs.getBoolean(updateKey(KEY_UPDATE_IS_RUNNING), false);
        // With no run in progress, a fresh run starts at FILMS. markUpdateStarted records the
        // start time that clearStaleUpdate measures from.
        if (!isUpdating) {
            Log.d(TAG, "\u00f0\u0178\u2020\u2022 Nouvelle mise \u00c3\u00a0 jour - d\u00c3\u00a9but par FILMS");
            ContentType firstType = ContentType.FILMS;
            saveCurrentType(firstType);
            markUpdateStarted();
            return firstType;
        } else {
            // The type is stored by enum name(), so renaming a ContentType constant makes saved
            // values fail valueOf and fall into the reset below. A missing value defaults to
            // FILMS.
            String savedType = prefs.getString(updateKey(KEY_UPDATE_CURRENT_TYPE), ContentType.FILMS.name());
            try {
                ContentType resumedType = ContentType.valueOf(savedType);
                Log.d(TAG, "\u00f0\u0178\u201c\u201a Reprise mise \u00c3\u00a0 jour interrompue \u00c3\u00a0: " + resumedType.key.toUpperCase());
                return resumedType;
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f Type de contenu invalide dans les prefs: " + savedType
                        + ", reset \u00c3\u00a0 FILMS");
                // Only the type is reset here; the running flag and the original start time stay
                // as they were.
                ContentType resetType = ContentType.FILMS;
                saveCurrentType(resetType);
                return resetType;
            }
        }
    }

    /**
     * Forces the next type to handle. A run is started first only when none is marked, so the
     * start time of an existing run is kept.
     */
    public ContentType overrideCurrentType(ContentType type) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UPDATE_PROGRESS, Context.MODE_PRIVATE);
        boolean isUpdating = prefs.getBoolean(updateKey(KEY_UPDATE_IS_RUNNING), false);
        if (!isUpdating) {
            markUpdateStarted();
        }
        saveCurrentType(type);
        Log.d(TAG, "\u00f0\u0178\u201c\u0152 Override current type -> " + type.key.toUpperCase());
        return type;
    }

    /**
     * Handles one content type and returns one of four codes. 1 means it succeeded and the next
     * type has been saved; 2 means it was the last type and the state was reset. 3 means it failed
     * and should be retried with the same saved type. 4 covers missing ids, missing logic, an
     * unknown type or any exception.
     */
    public int processContentType(ContentType currentType, PolicyOptions options, AtomicBoolean isRunning) {
        String typeKey = currentType.key;
        Log.i(TAG, "\u00f0\u0178\u201d\u201e D\u00c3\u00a9but traitement " + typeKey.toUpperCase());
        try {
            // Ids that the constructor resolved to -1 end here, before any work is done.
            if (userId == -1L || playlistId == -1L) {
                Log.e(TAG, "\u00e2\u009d\u0152 User/Playlist non disponibles pour cette mise \u00c3\u00a0 jour: userId=" + userId + ", playlistId=" + playlistId);
                return 4;
            }
            Log.d(TAG, "\u00e2\u0153\u2026 User/Playlist disponibles (scop\u00c3\u00a9s worker): userId=" + userId + ", playlistId=" + playlistId);

            long startTime = System.currentTimeMillis();
            // M3U engines are sent off before the updateLogic check, since the constructor never
            // builds logic for them.
            if (isM3u) {
                return updateM3u(currentType, options, isRunning);
            }

            if (updateLogic == null) {
                Log.e(TAG, "\u00e2\u009d\u0152 UpdateServiceLogic non disponible - impossible de traiter " + currentType);
                return 4;
            }
            // The task carries this engine, the type, the shared running flag and the start time
            // into the logic's update methods.
            ContentTask task = new ContentTask(this, currentType, isRunning, startTime);
            switch (currentType) {
                case FILMS:
                    Log.d(TAG, "\u00f0\u0178\u017d\u00ac D\u00c3\u00a9l\u00c3\u00a9gation \u00c3\u00a0 UpdateServiceLogic.updateFilmsOptimized() - ARCHITECTURE PURE");
                    // Films and series are keyed by user id, while channels below are keyed by
                    // playlist id.
                    boolean filmsSuccess = updateLogic.updateFilmsOptimized(userId, task);
                    if (filmsSuccess) {
                        Log.i(TAG, "\u00e2\u0153\u2026 " + typeKey.toUpperCase() + " termin\u00c3\u00a9 avec succ\u00c3\u00a8s");
                        // Completion is recorded before the next type is saved. An interruption
                        // between the two therefore reruns the finished type rather than skipping
                        // one.
                        markCompleted(currentType);
                        ContentType nextType = currentType.next();
                        if (nextType != null) {
                            Log.i(TAG, "\u00e2\u017e\u00a1\u00ef\u00b8\u008f Prochaine \u00c3\u00a9tape: " + nextType.key.toUpperCase());
                            saveCurrentType(nextType);
                            return 1;
                        } else {
                            Log.i(TAG, "\u00f0\u0178\u017d\u2030 TOUS les types termin\u00c3\u00a9s - Mise \u00c3\u00a0 jour compl\u00c3\u00a8te !");
                            // The last type resets everything, including the completed flags just
                            // written.
                            resetUpdateState();
                            return 2;
                        }
                    } else {
                        Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f " + typeKey.toUpperCase() + " a \u00c3\u00a9chou\u00c3\u00a9 - retry n\u00c3\u00a9cessaire");
                        // Returning 3 leaves the saved type and the running flag untouched, so
                        // resumeOrStartUpdate returns this same type next time.
                        return 3;
                    }

                case SERIES:
                    Log.d(TAG, "\u00f0\u0178\u201c\u00ba D\u00c3\u00a9l\u00c3\u00a9gation \u00c3\u00a0 UpdateServiceLogic.updateSeriesOptimized() - ARCHITECTURE PURE");
                    boolean seriesSuccess = updateLogic.updateSeriesOptimized(userId, task);
                    if (seriesSuccess) {
                        Log.i(TAG, "\u00e2\u0153\u2026 " + typeKey.toUpperCase() + " termin\u00c3\u00a9 avec succ\u00c3\u00a8s");
                        markCompleted(currentType);
                        ContentType nextType = currentType.next();
                        if (nextType != null) {
                            Log.i(TAG, "\u00e2\u017e\u00a1\u00ef\u00b8\u008f Prochaine \u00c3\u00a9tape: " + nextType.key.toUpperCase());
                            saveCurrentType(nextType);
                            return 1;
                        } else {
                            Log.i(TAG, "\u00f0\u0178\u017d\u2030 TOUS les types termin\u00c3\u00a9s - Mise \u00c3\u00a0 jour compl\u00c3\u00a8te !");
                            resetUpdateState();
                            return 2;
                        }
                    } else {
                        Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f " + typeKey.toUpperCase() + " a \u00c3\u00a9chou\u00c3\u00a9 - retry n\u00c3\u00a9cessaire");
                        return 3;
                    }

                case CHANNELS:
                    Log.d(TAG, "\u00f0\u0178\u201c\u00a1 D\u00c3\u00a9l\u00c3\u00a9gation \u00c3\u00a0 UpdateServiceLogic.updateChannelsOptimized() - ARCHITECTURE PURE");
                    boolean channelsSuccess = updateLogic.updateChannelsOptimized(playlistId, task);
                    if (channelsSuccess) {
                        Log.i(TAG, "\u00e2\u0153\u2026 " + typeKey.toUpperCase() + " termin\u00c3\u00a9 avec succ\u00c3\u00a8s");
                        markCompleted(currentType);
                        ContentType nextType = currentType.next();
                        if (nextType != null) {
                            Log.i(TAG, "\u00e2\u017e\u00a1\u00ef\u00b8\u008f Prochaine \u00c3\u00a9tape: " + nextType.key.toUpperCase());
                            saveCurrentType(nextType);
                            return 1;
                        } else {
                            Log.i(TAG, "\u00f0\u0178\u017d\u2030 TOUS les types termin\u00c3\u00a9s - Mise \u00c3\u00a0 jour compl\u00c3\u00a8te !");
                            resetUpdateState();
                            return 2;
                        }
                    } else {
                        Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f " + typeKey.toUpperCase() + " a \u00c3\u00a9chou\u00c3\u00a9 - retry n\u00c3\u00a9cessaire");
                        return 3;
                    }

                case EPG:
                    Log.d(TAG, "\u00f0\u0178\u201c\u2026 D\u00c3\u00a9l\u00c3\u00a9gation \u00c3\u00a0 UpdateServiceLogic.updateEPGOptimizedWithChunking() - ARCHITECTURE PURE");
                    // EPG goes through the locked, resumable path in updateEpgForWorker rather
                    // than calling the logic directly.
                    boolean epgSuccess = updateEpgForWorker(isRunning);
                    if (epgSuccess) {
                        Log.i(TAG, "\u00e2\u0153\u2026 " + typeKey.toUpperCase() + " termin\u00c3\u00a9 avec succ\u00c3\u00a8s");
                        markCompleted(currentType);
                        ContentType nextType = currentType.next();
                        if (nextType == null) {
                            Log.i(TAG, "\u00f0\u0178\u017d\u2030 TOUS les types termin\u00c3\u00a9s - Mise \u00c3\u00a0 jour compl\u00c3\u00a8te !");
                            resetUpdateState();
                            return 2;
                        }
                        Log.i(TAG, "\u00e2\u017e\u00a1\u00ef\u00b8\u008f Prochaine \u00c3\u00a9tape: " + nextType.key.toUpperCase());
                        saveCurrentType(nextType);
                        return 1;
                    } else {
                        Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f " + typeKey.toUpperCase() + " a \u00c3\u00a9chou\u00c3\u00a9 - retry n\u00c3\u00a9cessaire");
                        return 3;
                    }

                default:
                    Log.e(TAG, "\u00e2\u009d\u0152 Type de contenu non support\u00c3\u00a9: " + currentType);
                    return 4;
            }

        } catch (Exception e) {
            // Any exception from the logic calls becomes 4, and the saved type stays unchanged.
            Log.e(TAG, "\u00e2\u009d\u0152 Erreur critique lors du traitement de " + typeKey, e);
            return 4;
        }
    }

    /**
     * Returns true only when the EPG run finished without interruption. False covers no logic, a
     * lock held by another worker, interruption, retryable and critical failures, and exceptions.
     */
    public boolean updateEpgForWorker(AtomicBoolean isRunning) {
        if (updateLogic == null) {
            Log.e(TAG, "\u00e2\u009d\u0152 UpdateServiceLogic non disponible - impossible de traiter EPG");
            return false;
        }

        try {
            // A null id means another worker holds a live lease or the lease could not be
            // committed.
            String workerId = acquireEpgLock();
            if (workerId == null) {
                Log.w(TAG, "\u00e2\u009d\u0152 EPG processing already in progress by another worker - aborting");
                return false;
            }

            Log.d(TAG, "\u00e2\u0153\u2026 [Worker " + workerId.substring(0, 8) + "] EPG lock acquired");
            // UUID strings are 36 characters, so taking the first 8 for log prefixes is always in
            // range.
            String workerPrefix = workerId.substring(0, 8);

            Thread heartbeatThread = null;
            AtomicBoolean heartbeatRunning = new AtomicBoolean(true);

            try {
                // acquireEpgLock has just written the worker id and start time, so this normally
                // returns a record. Whether the run resumes then rests on the saved count and last
                // save time. releaseEpgLock leaves both of those in place after an interrupted
                // run.
                EpgProgress progress = loadEpgProgress();
                int startFromIndex = 0;

                // Resumes only if progress was saved less than two hours ago. For example, a count
                // of 12000 saved 30 minutes ago restarts at 12000, while the same count saved
                // three hours ago starts over at 0.
                if (progress != null && System.currentTimeMillis() - progress.lastSaveTime < TimeUnit.HOURS.toMillis(2)) {
                    startFromIndex = progress.processedCount;
                    if (startFromIndex > 0) {
                        Log.i(TAG, "\u00f0\u0178\u201d\u201e EPG resumption detected - starting from " + startFromIndex + " programs");
                    }
                }

                // A fresh session stores zero counts now, which also restarts the two-hour resume
                // window.
                if (startFromIndex <= 0) {
                    Log.i(TAG, "\u00f0\u0178\u2020\u2022 New EPG session - starting from beginning");
                    saveEpgProgress(0, 0, System.currentTimeMillis(), workerId);
                    startFromIndex = 0;
                }

                AtomicInteger progressTracker = new AtomicInteger(startFromIndex + 25000);

                final String finalWorkerId = workerId;
                // The heartbeat BackgroundTask receives this engine, the stop flag and the worker
                // id. It runs on a daemon thread, so it cannot keep the process alive on its own.
                Thread finalHeartbeatThread = new Thread(
                        new BackgroundTask(29, this, heartbeatRunning, finalWorkerId),
                        "EPG-Heartbeat-" + workerPrefix
                );
                heartbeatThread = finalHeartbeatThread;

                finalHeartbeatThread.setDaemon(true);
                finalHeartbeatThread.start();
                Log.d(TAG, "\u00f0\u0178\u2019\u201c EPG heartbeat started for worker " + workerPrefix);

                final long epgStartTime = System.currentTimeMillis();
                EpgIdleTask idleTask = new EpgIdleTask(this, workerId, epgStartTime, progressTracker, isRunning);
                PollRunnable pollTask = new PollRunnable(this, isRunning, epgStartTime);

                // Runs from startFromIndex with 300000 ms (five minutes) as the second argument.
                // idleTask and pollTask share the running flag and start time with this call.
                EPGProcessingResult result = updateLogic.updateEPGOptimizedWithChunking(startFromIndex, 5 * 60 * 1000L, idleTask, pollTask);

                boolean success = result.success;
                boolean cancelled = result.interrupted;
                int processed = result.totalProcessed;

                // A result that is both successful and interrupted falls through to the
                // interrupted branch below, keeping its progress.
                if (success && !cancelled) {
                    clearEpgProgress();
                    Log.i(TAG, "\u00e2\u0153\u2026 EPG completed: " + processed + " processed, " + result.totalInserted + " inserted");
                    broadcastEpgUpdated();
                    return true;
                }
                String message = result.message;
                // result.message is dereferenced unguarded, so the processor must set a message
                // whenever it reports failure or cancellation.
                if (cancelled || (!success && !message.contains("critical"))) {
                    // Saved progress is kept here so that a next run within two hours can resume
                    // from whatever count was last stored.
                    Log.i(TAG, "\u00e2\u008f\u00b8\u00ef\u00b8\u008f EPG interrupted/retry: " + message + " - " + processed + " processed");
                    return false;
                } else {
                    // A message containing "critical" drops saved progress, so the next run starts
                    // from the beginning.
                    clearEpgProgress();
                    Log.e(TAG, "\u00e2\u009d\u0152 EPG failed: " + message);
                    return false;
                }

            } finally {
                // The heartbeat is stopped and joined for up to one second before the lock is
                // released. If this thread is interrupted while waiting, the interrupt status is
                // restored for the caller.
                heartbeatRunning.set(false);
                if (heartbeatThread != null) {
                    heartbeatThread.interrupt();
                    try {
                        heartbeatThread.join(1000L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Runs on every exit path once the lock was taken, including early returns and
                // exceptions from the EPG processing.
                releaseEpgLock(workerId);
            }
        } catch (Exception e) {
            // Reached for exceptions from acquiring the lock, or from the work itself after the
            // finally block has run.
            Log.e(TAG, "\u00e2\u009d\u0152 Error in updateEPGOptimizedForWorker", e);
            return false;
        }
    }

    /**
     * Runs the M3U sync and its EPG in one call and returns 2, 3 or 4 with the same meaning as in
     * processContentType. It never returns 1, since the whole playlist is done at once. Null
     * options throw inside the try and give 4.
     */
    public int updateM3u(ContentType currentType, PolicyOptions options, AtomicBoolean isRunning) {
        // The server URL is handed to the updater as the playlist source.
        if (playlist == null || TextUtils.isEmpty(playlist.getServerUrl())) {
            Log.e(TAG, "\u00e2\u009d\u0152 Playlist M3U invalide ou sans URL");
            return 4;
        }
        // The bridge wraps the running flag and is used only through the ProgressCallback passed
        // to the updater.
        TaskSupplier bridge = new TaskSupplier(isRunning, 4);
        try {
            // When the current type is EPG, the content sync is skipped and only the EPG step
            // runs.
            if (currentType != ContentType.EPG && !m3uPrepared) {
                boolean doFilms = options.films;
                boolean doSeries = options.series;
                boolean doChannels = options.channels;
                if (!doFilms && !doSeries && !doChannels) {
                    Log.d(TAG, "[M3U] Aucun contenu s\u00c3\u00a9lectionn\u00c3\u00a9 pour la mise \u00c3\u00a0 jour (films/s\u00c3\u00a9ries/cha\u00c3\u00aenes)");
                } else {
                    // Keeping favorites defaults to true when the preference has never been
                    // written.
                    boolean keepFavorites = context.getSharedPreferences(PREF_IPTV_PREFS, Context.MODE_PRIVATE)
                            .getBoolean(KEY_KEEP_FAVORITES, true);

                    M3uPlaylistUpdater updater = new M3uPlaylistUpdater(userId, playlistId, context, database);
                    UpdateOptions updateOptions = new UpdateOptions(doFilms, doSeries, doChannels, true, keepFavorites, false);
                    boolean m3uSuccess = updater.runUpdate(playlist.getServerUrl(), updateOptions, new ProgressCallback(this, bridge));

                    // A failed sync returns 3 without setting m3uPrepared, so a retry runs it
                    // again.
                    if (!m3uSuccess) {
                        Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f Synchronisation M3U \u00c3\u00a9chou\u00c3\u00a9e - retry n\u00c3\u00a9cessaire");
                        return 3;
                    }
                }
                // Reached after a successful sync or when no content type was selected, so both
                // cases skip the sync on later calls.
                m3uPrepared = true;
            }

            // With EPG turned off, or already synced by this instance, the run is complete and the
            // update state is reset.
            if (!options.epg || epgSyncDone) {
                resetUpdateState();
                return 2;
            }

            int epgResult = updateEpgM3u(isRunning);
            Log.d(TAG, "[M3U] EPG: " + Status.of(epgResult));
            // Results 3 and 4 from the EPG step pass through unchanged, so a retry comes back here
            // with m3uPrepared still true.
            if (epgResult != 2) {
                return epgResult;
            }

            epgSyncDone = true;
            resetUpdateState();
            return 2;

        } catch (Exception e) {
            Log.e(TAG, "\u00e2\u009d\u0152 Erreur critique lors de la mise \u00c3\u00a0 jour M3U", e);
            return 4;
        }
    }

    /**
     * Runs the EPG import for an M3U playlist from index 0 every time, with no lease lock and no
     * saved resume point. Returns 2, 3 or 4.
     */
    public int updateEpgM3u(AtomicBoolean isRunning) {
        try {
            AtomicInteger progressTracker = new AtomicInteger(25000);
            EpisodeProgressWriter stopCheck = new EpisodeProgressWriter(this, isRunning, false, 7);

            Context appContext = context;
            AppDatabase db = database;
            SessionManager.getInstance(appContext);
            long userId = this.userId;
            long playlistId = this.playlistId;
            ExecutorService sharedExecutor = executor;
            // Uses the engine's pool when there is one, otherwise a new two-thread pool named
            // "UpdateEngine-EPG".
            ExecutorService epgExecutor = sharedExecutor == null
                    ? Executors.newFixedThreadPool(2, r -> new Thread(r, "UpdateEngine-EPG"))
                    : sharedExecutor;

            // Built with a null API because only the EPG step is called on it for M3U playlists.
            UpdateServiceLogic logic = new UpdateServiceLogic(appContext, db, null, com.albevo.wave_iptv.managers.SessionManager.getInstance(appContext), userId, playlistId, epgExecutor);
            SmbClient progressCallback = new SmbClient(6, this, progressTracker, isRunning, false);
            // Same call and five-minute argument as in updateEpgForWorker, but always starting at
            // index 0.
            EPGProcessingResult result = logic.updateEPGOptimizedWithChunking(0, 5 * 60 * 1000L, progressCallback, stopCheck);

            boolean success = result.success;
            boolean cancelled = result.interrupted;

            // Progress is cleared only on success. An interrupted or non-critical failure returns
            // 3, and a message containing "critical" returns 4.
            if (success && !cancelled) {
                clearEpgProgress();
                broadcastEpgUpdated();
                return 2;
            } else if (cancelled || (!success && !result.message.contains("critical"))) {
                return 3;
            } else {
                return 4;
            }
        } catch (Exception e) {
            Log.e(TAG, "\u00e2\u009d\u0152 Erreur EPG M3U", e);
            return 4;
        }
    }

    /**
     * Returns a new worker UUID when the per-playlist lease is free or expired. Returns null when
     * a live lease exists or the write fails.
     */
    public String acquireEpgLock() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_EPG_PROGRESS, Context.MODE_PRIVATE);
        String lockedWorkerId = prefs.getString(epgKey(KEY_EPG_WORKER_ID), null);
        final long leaseUntil = prefs.getLong(epgKey(KEY_EPG_LEASE_UNTIL), 0L);
        final long currentTime = SystemClock.elapsedRealtime();
        final long now = System.currentTimeMillis();
        final long wallTime = prefs.getLong(epgKey(KEY_EPG_WALL_TIME), 0L);

        // A lease missing its id, expiry or wall time counts as free and is overwritten.
        if (lockedWorkerId != null && leaseUntil > 0 && wallTime > 0) {
            // elapsedRealtime counts from boot and keeps running in deep sleep, so clock changes
            // do not move it. After a reboot it restarts low, so a stored expiry could look valid
            // again.
            final boolean elapsedValid = currentTime < leaseUntil;
            // The wall-clock check caps that case: the lease also lapses 120000 ms (two minutes)
            // after its last stamp. For example, a lease written at elapsed 1,000,000 runs until
            // 1,060,000. At 1,030,000, with 30 s of wall time passed, it is held; at 1,070,000 it
            // is taken over.
            final boolean wallClockValid = (now - wallTime) < 120000L;

            if (elapsedValid && wallClockValid) {
                Log.w(TAG, "\u00e2\u009d\u0152 EPG processing locked by worker " + lockedWorkerId.substring(0, 8)
                        + " (playlistId=" + playlistId + ", lease valid for "
                        + (leaseUntil - currentTime) / 1000 + "s)");
                return null;
            } else {
                String reason = !elapsedValid ? "elapsed expired" : "wall clock expired";
                Log.w(TAG, "\u00f0\u0178\u00a7\u00b9 Cleaning expired EPG lease from worker " + lockedWorkerId.substring(0, 8)
                        + " (playlistId=" + playlistId + ", " + reason + ")");
            }
        }

        // commit() writes synchronously and reports failure, which this method needs to know
        // before it hands out the lock.
        String newWorkerId = UUID.randomUUID().toString();
        // The lease lasts 60 s from now in elapsed time. The start time written here is also in
        // elapsed time, while saveEpgProgress stores a wall-clock time under the same key.
        boolean committed = prefs.edit()
                .putString(epgKey(KEY_EPG_WORKER_ID), newWorkerId)
                .putLong(epgKey(KEY_EPG_LEASE_UNTIL), currentTime + 60000L)
                .putLong(epgKey(KEY_EPG_WALL_TIME), now)
                .putLong(epgKey(KEY_EPG_START_TIME), currentTime)
                .commit();

        if (committed) {
            Log.d(TAG, "\u00e2\u0153\u2026 EPG lock acquired by worker " + newWorkerId.substring(0, 8)
                    + " (playlistId=" + playlistId + ", lease 60s)");
            return newWorkerId;
        } else {
            Log.e(TAG, "\u00e2\u009d\u0152 Failed to commit EPG lock - storage issue");
            return null;
        }
    }

    /**
     * Only the owner named in prefs removes the lock keys; the saved count and last save time
     * remain for resuming. workerId must be non-null and at least 8 characters long, since it is
     * used without a guard.
     */
    public void releaseEpgLock(String workerId) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_EPG_PROGRESS, Context.MODE_PRIVATE);
        String currentWorkerId = prefs.getString(epgKey(KEY_EPG_WORKER_ID), null);

        // If clearEpgProgress already removed the worker id, this sees no owner and leaves the
        // lease and wall-time keys. acquireEpgLock ignores those keys when no id is stored.
        if (workerId.equals(currentWorkerId)) {
            boolean committed = prefs.edit()
                    .remove(epgKey(KEY_EPG_WORKER_ID))
                    .remove(epgKey(KEY_EPG_LEASE_UNTIL))
                    .remove(epgKey(KEY_EPG_WALL_TIME))
                    .remove(epgKey(KEY_EPG_START_TIME))
                    .commit();
            Log.d(TAG, "\u00f0\u0178\u201d\u201c EPG lock released by worker " + workerId.substring(0, 8)
                    + " (committed=" + committed + ")");
        } else {
            Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f Worker " + workerId.substring(0, 8)
                    + " cannot release lock owned by "
                    + (currentWorkerId != null ? currentWorkerId.substring(0, 8) : "none")
                    + " (playlistId=" + playlistId + ")");
        }
    }

    /**
     * Extends an owned lease by 60 s from now and refreshes the wall stamp. A holder that stops
     * renewing loses the lock to the next acquirer once 60 s pass, and a call from a non-owner
     * only logs.
     */
    public void renewEpgLease(String workerId) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_EPG_PROGRESS, Context.MODE_PRIVATE);
        String currentWorkerId = prefs.getString(epgKey(KEY_EPG_WORKER_ID), null);

        if (!workerId.equals(currentWorkerId)) {
            Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f Worker " + workerId.substring(0, 8)
                    + " cannot renew lease owned by "
                    + (currentWorkerId != null ? currentWorkerId.substring(0, 8) : "none")
                    + " (playlistId=" + playlistId + ")");
            return;
        }

        // Uses elapsedRealtime, the same clock as the lease check in acquireEpgLock.
        long newLeaseUntil = SystemClock.elapsedRealtime() + 60000L;
        boolean committed = prefs.edit()
                .putLong(epgKey(KEY_EPG_LEASE_UNTIL), newLeaseUntil)
                .putLong(epgKey(KEY_EPG_WALL_TIME), System.currentTimeMillis())
                .commit();
        Log.v(TAG, "\u00f0\u0178\u201d\u201e EPG lease renewed by worker " + workerId.substring(0, 8)
                + " (+60s, committed=" + committed + ")");
    }

    /**
     * Also writes the worker id under the same key the lock uses, so the caller's id becomes the
     * recorded owner. apply() updates memory at once and writes to disk in the background. The
     * last-save stamp set here drives the two-hour resume window in updateEpgForWorker.
     */
    public void saveEpgProgress(int processedPrograms, int insertedPrograms, long startTime, String workerId) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_EPG_PROGRESS, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(epgKey(KEY_EPG_WORKER_ID), workerId)
                .putInt(epgKey(KEY_EPG_PROGRESS_COUNT), processedPrograms)
                .putInt(epgKey(KEY_EPG_INSERTED_COUNT), insertedPrograms)
                .putLong(epgKey(KEY_EPG_START_TIME), startTime)
                .putLong(epgKey(KEY_EPG_LAST_SAVE_TIME), System.currentTimeMillis())
                .apply();
    }

    /**
     * Returns null unless both a worker id and a positive start time are stored.
     */
    public EpgProgress loadEpgProgress() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_EPG_PROGRESS, Context.MODE_PRIVATE);
        String workerId = prefs.getString(epgKey(KEY_EPG_WORKER_ID), null);
        int processedPrograms = prefs.getInt(epgKey(KEY_EPG_PROGRESS_COUNT), 0);
        int insertedPrograms = prefs.getInt(epgKey(KEY_EPG_INSERTED_COUNT), 0);
        long startTime = prefs.getLong(epgKey(KEY_EPG_START_TIME), 0);
        // A missing save stamp defaults to now, so a record without one counts as fresh for the
        // resume check.
        long lastSaveTime = prefs.getLong(epgKey(KEY_EPG_LAST_SAVE_TIME), System.currentTimeMillis());

        if (workerId != null && startTime > 0) {
            return new EpgProgress(processedPrograms, lastSaveTime);
        }
        return null;
    }

    /**
     * Removes the worker id as well, which frees the lock for acquireEpgLock; the lease keys
     * themselves are left for releaseEpgLock.
     */
    public void clearEpgProgress() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_EPG_PROGRESS, Context.MODE_PRIVATE);
        prefs.edit()
                .remove(epgKey(KEY_EPG_WORKER_ID))
                .remove(epgKey(KEY_EPG_PROGRESS_COUNT))
                .remove(epgKey(KEY_EPG_INSERTED_COUNT))
                .remove(epgKey(KEY_EPG_START_TIME))
                .remove(epgKey(KEY_EPG_LAST_SAVE_TIME))
                .apply();
        Log.d(TAG, "\u00f0\u0178\u00a7\u00b9 EPG progress cleared");
    }

    /**
     * Returns the stored owner id, or null when no lock or progress record names one.
     */
    public String getEpgWorkerId() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_EPG_PROGRESS, Context.MODE_PRIVATE);
        return prefs.getString(epgKey(KEY_EPG_WORKER_ID), null);
    }

    /**
     * Stores the enum name(), which resumeOrStartUpdate parses back, plus a per-playlist
     * timestamp.
     */
    public void saveCurrentType(ContentType type) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UPDATE_PROGRESS, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(updateKey(KEY_UPDATE_CURRENT_TYPE), type.name())
                .putLong(updateKey(KEY_LAST_UPDATE_TIME), System.currentTimeMillis())
                .apply();
        Log.v(TAG, "\u00f0\u0178\u2019\u00be Type actuel sauvegard\u00c3\u00a9: " + type.key);
    }

    /**
     * Writes a per-type flag and time; resetUpdateState removes these for every type at the end of
     * a run.
     */
    public void markCompleted(ContentType type) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UPDATE_PROGRESS, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(updateKey(KEY_CONTENT_COMPLETED_SUFFIX + type.name().toLowerCase()), true)
                .putLong(updateKey(KEY_CONTENT_COMPLETED_TIME_SUFFIX + type.name().toLowerCase()), System.currentTimeMillis())
                .apply();
        Log.d(TAG, "\u00e2\u0153\u2026 " + type.key.toUpperCase() + " marqu\u00c3\u00a9 comme termin\u00c3\u00a9");
    }

    /**
     * The start time written here is what clearStaleUpdate measures from. overrideCurrentType and
     * resumeOrStartUpdate call this only when no run is marked.
     */
    public void markUpdateStarted() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UPDATE_PROGRESS, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(updateKey(KEY_UPDATE_IS_RUNNING), true)
                .putLong(updateKey(KEY_UPDATE_START_TIME), System.currentTimeMillis())
                .apply();
        Log.d(TAG, "\u00f0\u0178\u0161\u20ac Mise \u00c3\u00a0 jour marqu\u00c3\u00a9e comme d\u00c3\u00a9marr\u00c3\u00a9e");
    }

    /**
     * Ends a run by clearing the per-playlist running flag, current type, start time, and all
     * completed flags and times. It then writes the last check time, a success status string and
     * progress 100 under unsuffixed keys in UpdateProgressPrefs. Used both on completion and by
     * clearStaleUpdate.
     */
    public void resetUpdateState() {
        Context appContext = context;
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_UPDATE_PROGRESS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(updateKey(KEY_UPDATE_IS_RUNNING), false);
        editor.remove(updateKey(KEY_UPDATE_CURRENT_TYPE));
        editor.remove(updateKey(KEY_UPDATE_START_TIME));

        // Loops over values(), so a type added to ContentType is cleared without changes here.
        for (ContentType t : ContentType.values()) {
            editor.remove(updateKey(KEY_CONTENT_COMPLETED_SUFFIX + t.name().toLowerCase()));
            editor.remove(updateKey(KEY_CONTENT_COMPLETED_TIME_SUFFIX + t.name().toLowerCase()));
        }

        editor.putLong(KEY_LAST_UPDATE_CHECK, System.currentTimeMillis());
        editor.putString(KEY_LAST_UPDATE_STATUS, appContext.getString(R.string.update_completed_success_state));
        editor.putInt(KEY_LAST_UPDATE_PROGRESS, 100);
        editor.apply();

        Log.i(TAG, "\u00f0\u0178\u00a7\u00b9 \u00c3\u2030tat de mise \u00c3\u00a0 jour nettoy\u00c3\u00a9 - Tous les 4 types termin\u00c3\u00a9s");
    }

    /**
     * Resets the run when its start time is more than 7200000 ms (two hours) old. A run started
     * 150 minutes ago is reset, while one started 90 minutes ago is left; with no start time
     * nothing happens.
     */
    public void clearStaleUpdate() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UPDATE_PROGRESS, Context.MODE_PRIVATE);
        long startTime = prefs.getLong(updateKey(KEY_UPDATE_START_TIME), 0);

        if (startTime > 0) {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed > 7200000L) {
                Log.w(TAG, "\u00f0\u0178\u00a7\u00b9 Nettoyage mise \u00c3\u00a0 jour bloqu\u00c3\u00a9e (depuis " + elapsed / 1000 / 60 + " minutes)");
                resetUpdateState();
            }
        }
    }

    /**
     * Sends ACTION_EPG_UPDATED with the playlist id and today's date. LocalBroadcastManager
     * delivers it only to receivers in this process.
     */
    public void broadcastEpgUpdated() {
        long pid = playlistId;
        try {
            Intent epgDoneIntent = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
            epgDoneIntent.putExtra("extra_epg_playlist_id", pid);
            // A date formatting failure is ignored, so the broadcast still goes out without the
            // date extra.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                epgDoneIntent.putExtra("extra_epg_date", sdf.format(new Date()));
            } catch (Exception ignored) {
            }
            // Errors here are logged and swallowed, so an EPG run that reached this point still
            // reports success.
            LocalBroadcastManager.getInstance(context).sendBroadcast(epgDoneIntent);
            Log.d(TAG, "\u00f0\u0178\u201c\u00a2 ACTION_EPG_UPDATED \u00c3\u00a9mis (playlistId=" + pid + ")");
        } catch (Exception e) {
            Log.w(TAG, "Impossible d'\u00c3\u00a9mettre ACTION_EPG_UPDATED", e);
        }
    }

    /**
     * Does nothing when there is no executor, as for unsupported or incomplete playlists, or when
     * it is already shut down. Otherwise it stops new tasks, waits up to 5 s for running ones,
     * then forces shutdown. An interrupt while waiting also forces shutdown and restores the
     * interrupt status.
     */
    public void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            Log.d(TAG, "\u00f0\u0178\u203a\u2018 Shutdown sharedDbExecutor...");
            executor.shutdown();
            try {
                if (!executor.awaitTermination(5L, TimeUnit.SECONDS)) {
                    Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f Executor not terminated within 5s, forcing shutdown");
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "\u00e2\u0161\u00a0\u00ef\u00b8\u008f Interrupted during executor shutdown");
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

}
