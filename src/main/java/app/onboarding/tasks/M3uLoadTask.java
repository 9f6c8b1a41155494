/*
 * Imports one playlist during onboarding on an AsyncTask. doInBackground first resolves or creates
 * the owning user and checks the credentials or M3U URL. It then creates or updates the
 * PlaylistEntity, records it in the playlist session, and fills groups, films, series, channels
 * and episodes in the database. Credential imports ("id") map categories into a shared groupMap
 * keyed by groupKey, then run VOD, series and live processing at the same time through
 * CompletableFuture; M3U imports download and parse the file, then write channels, films, series
 * and episodes in that order. The volatile cancelled flag, set by onCancelled, is polled
 * throughout, and onFinished stops the import foreground service, resets the activity's import
 * state, sends the acknowledgement and either shows an error dialog or hands off to
 * notifyFinished.
 */
package app.onboarding.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.services.PlaylistImportForegroundService;

import app.api.IptvApi;
import app.api.ProxyAuthException;
import app.analytics.DialogShowListener;
import app.async.callbacks.ActionRunnable;
import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.epg.DelayedUiAction;
import app.epg.ProgressBarRunnable;
import app.m3u.M3uEntry;
import app.m3u.M3uParseResult;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.HttpStreams;
import app.util.M3uParsingUtils;
import app.util.UrlValidationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes a single PlaylistLoadRequest as input, publishes PositionedLabel values that pair a
 * progress percentage with a message, and yields true when loading reached its end without an
 * exception. Each instance holds the state of one import (ids, counters, error text), so each
 * import needs a new task; AsyncTask also refuses to execute an instance twice.
 */
public final class M3uLoadTask extends AsyncTask<PlaylistLoadRequest, PositionedLabel, Boolean> {

    public final AppIntroActivity activity;
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final GroupDao groupDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    public final ChaineTVDao channelDao;
    public final EPGDao epgDao;
    public final ContentHashDao contentHashDao;

    /**
     * Set on the UI thread by onCancelled and read by the background thread and the parallel
     * processing tasks, hence volatile. The loops in this class check it and stop early, and the
     * insert helpers stop retrying once it is set.
     */
    public volatile boolean cancelled = false;
    public String playlistName;
    /**
     * Null on success. An ImportException stores it with the "AUTH_ERROR:" prefix, which
     * onFinished strips to choose the authentication dialog; other failures store the localized
     * error prefix followed by the exception message.
     */
    public String errorMessage = null;

    /**
     * Counts of rows actually stored, not of items parsed. They grow after each batch or single
     * insert, and doInBackground derives hasContent from all three once loading returns.
     */
    public int filmCount = 0;
    public int serieCount = 0;
    public int channelCount = 0;
    /**
     * True once something was stored; notifyFinished uses it to still offer the rename dialog for
     * a cancelled import that had already saved content.
     */
    public boolean hasContent;

    /**
     * Created only for credential ("id") imports and stays null for M3U imports, which is why
     * onCancelled checks it before shutting it down.
     */
    public IptvApi apiClient;
    /**
     * Both stay -1 until doInBackground resolves them. Group, film, serie, channel and hash rows
     * written later copy these values, so they must be settled before any content is processed;
     * insertEpisodes also skips progress restore while either is -1.
     */
    public long userId = -1L;
    public long playlistId = -1L;

    /**
     * Takes every DAO from the activity's database up front, so the background thread and the
     * parallel workers share the same DAO instances; the activity's database must already be set
     * when the task is built.
     */
    public M3uLoadTask(AppIntroActivity activity) {
        this.activity = activity;
        this.userDao = activity.database.userDao();
        this.playlistDao = activity.database.playlistDao();
        this.groupDao = activity.database.groupDao();
        this.filmDao = activity.database.filmDao();
        this.serieDao = activity.database.serieDao();
        this.channelDao = activity.database.chaineTVDao();
        this.epgDao = activity.database.epgDao();
        this.contentHashDao = activity.database.contentHashDao();
        this.hasContent = false;
    }

    /**
     * Treats the failure as a blocked request rather than as bad credentials when the detail
     * mentions HTTP 403 or 404 or one of the challenge-page markers, compared in lower case. A
     * null detail never matches. doInBackground uses a true result to switch the import to a plain
     * M3U download.
     */
    public static boolean isBlockedAuthError(ImportException e) {
        String detail = e.detail;
        if (detail == null) return false;
        String lower = detail.toLowerCase(Locale.ROOT);
        return lower.contains("http error: 403")
            || lower.contains("http error: 404")
            || lower.contains("cloudflare")
            || lower.contains("just a moment")
            || lower.contains("__cf_chl");
    }

    /**
     * Builds the groupMap key from the trimmed category id and the trimmed, upper-cased type, with
     * null read as empty. For example (" 12 ", "vod") gives "VOD|12" and (null, null) gives "|".
     * Upper-casing lets "vod" and "VOD" share one key.
     */
    public static String groupKey(String categoryId, String type) {
        String id = categoryId != null ? categoryId.trim() : "";
        String groupType = type != null ? type.trim().toUpperCase(Locale.US) : "";
        return groupType + "|" + id;
    }

    /**
     * Logs a skipped film item, with its index when known.
     */
    public static void logFilmSkip(String reason, Exception e, int index) {
        // A negative index means the position is unknown and is left out of the text, e.g. ("bad",
        // null, -1) logs "Film item skipped: bad". The throwable overload of Log.w is used only
        // when an exception is given.
        String msg = index >= 0 ? "Film item " + index + " skipped: " + reason : "Film item skipped: " + reason;
        if (e != null) {
            android.util.Log.w("LoadM3UTask", msg, e);
        } else {
            android.util.Log.w("LoadM3UTask", msg);
        }
    }

    /**
     * Logs a film warning, with its index when known.
     */
    public static void logFilmWarning(String warning, Exception e, int index) {
        // Same index rule as logFilmSkip; for example ("no hash", e, 4) logs "Warning: no hash for
        // film 4".
        String msg = index >= 0 ? "Warning: " + warning + " for film " + index : "Warning: " + warning + " for film";
        android.util.Log.w("LoadM3UTask", msg, e);
    }

    /**
     * Logs a skipped serie item, with its index when known.
     */
    public static void logSerieSkip(String reason, Exception e, int index) {
        String msg = index >= 0 ? "Serie item " + index + " skipped: " + reason : "Serie item skipped: " + reason;
        if (e != null) {
            android.util.Log.w("LoadM3UTask", msg, e);
        } else {
            android.util.Log.w("LoadM3UTask", msg);
        }
    }

    /**
     * Logs a serie warning, with its index when known.
     */
    public static void logSerieWarning(String warning, Exception e, int index) {
        String msg = index >= 0 ? "Warning: " + warning + " for serie " + index : "Warning: " + warning + " for serie";
        android.util.Log.w("LoadM3UTask", msg, e);
    }

    // Picks the batch size from the currently available heap
    public final void adjustBatchSize() {
        Runtime runtime = Runtime.getRuntime();
        long availableMemory = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        // Available heap is the runtime ceiling minus what is in use (allocated minus free). The
        // bands end at 50, 100 and 200 MB: 120 MB available falls in the third band and sets
        // delayMs to 3000, and anything from 200 MB upward sets 5000. The batching loops in this
        // class read delayMs as the number of items per write.
        if (availableMemory < 52428800L) {
            activity.delayMs = 800;
        } else if (availableMemory < 104857600L) {
            activity.delayMs = 1500;
        } else if (availableMemory < 209715200L) {
            activity.delayMs = 3000;
        } else {
            activity.delayMs = 5000;
        }
        android.util.Log.d("LoadM3UTask", String.format(Locale.getDefault(),
            "OPTIMIZED Memory: Available=%dMB, Adaptive batch size=%d",
            availableMemory / 1048576L, activity.delayMs));
    }

    @Override
    public final Boolean doInBackground(PlaylistLoadRequest... params) {
        android.util.Log.d("LoadM3UTask", "========== LOAD M3U TASK doInBackground STARTED ==========");
        // AsyncTask passes the arguments given to execute; with none there is nothing to load, so
        // the task reports failure before touching the database or the session.
        if (params.length == 0) {
            android.util.Log.e("LoadM3UTask", "No parameters provided to LoadM3UTask");
            return false;
        }

        PlaylistLoadRequest request = params[0];
        android.util.Log.d("LoadM3UTask", "PlaylistInfo received - Name: " + request.name + ", Type: " + request.type
            + ", URL: " + (request.m3uUrl != null ? UrlValidationUtils.maskCredentials(request.m3uUrl) : null));
        // Kept in a field because both the new-playlist insert and the existing-playlist update
        // below store it as the playlist name.
        playlistName = request.name;

        // Adaptive batch size based on available memory
        adjustBatchSize();

        // The user is taken from the activity's import state (navigationPending with
        // lastEpgUpdateTime set), else from providedUserId, else from the session's active user. A
        // default user is inserted only when the last of these also gives -1. onFinished resets
        // lastEpgUpdateTime to -1, so the first source applies only within one import.
        try {
            // Use the user from the import (additional playlist), the provided one, or the active/default user
            if (activity.navigationPending && activity.lastEpgUpdateTime != -1) {
                // User already exists from the import process - reuse it
                userId = activity.lastEpgUpdateTime;
                android.util.Log.d("LoadM3UTask", "[CLOUD SYNC] Using import user ID: " + userId);
            } else if (activity.providedUserId != -1) {
                // providedUserId wins over the session's active user, so a profile that is being
                // added or created receives the playlist even while another user is active.
                userId = activity.providedUserId;
                android.util.Log.d("LoadM3UTask", "Using provided user ID: " + userId + " (isAdditionalPlaylist: " + activity.isAdditionalPlaylist + ")");

                // For new profiles, the session is updated after the playlist is created
                if (!activity.isAdditionalPlaylist) {
                    android.util.Log.d("LoadM3UTask", "New profile detected - will update SessionManager after playlist creation. User ID: " + userId);
                }
            } else {
                // Fallback: try to get the active user from the session
                userId = AppIntroActivity.getPlaylistSession(activity).getActiveUserId();
                // -1 from the session means no active user. The new user becomes active at once
                // with playlist -1, and the playlist id is filled in later through
                // setActivePlaylistId, because providedUserId is still -1 in that branch.
                if (userId == -1) {
                    // This is the first onboarding, no user exists yet. Create one.
                    UserEntity defaultUser = new UserEntity();
                    defaultUser.setName(activity.getString(R.string.default_user_name));
                    defaultUser.setAvatar("profil1");
                    userId = userDao.insertUser(defaultUser);
                    AppIntroActivity.getPlaylistSession(activity).setActiveUserAndPlaylist(userId, -1);

                    AppIntroActivity.markFinishRequested(activity);
                    android.util.Log.d("LoadM3UTask", "Created default user for first onboarding: " + userId);
                }
            }

            // Validate and process the URL before any content loading
            publishProgress(new PositionedLabel(5, activity.getString(request.type.equals("id") ? R.string.ui_validation_credentials : R.string.ui_validation_url_m3u)));

            // Stays null for credential imports unless authentication was blocked. When set, it
            // replaces request.m3uUrl both as the stored playlist URL and as the download address.
            String processedM3uUrl = null; // For M3U URLs

            if (request.type.equals("id")) {
                try {
                    // Authentication runs before any playlist row is written, so a rejected
                    // account ends the task without leaving a playlist behind.
                    apiClient = new IptvApi(request.serverUrl, request.username, request.password);
                    authenticate(apiClient);

                    // The client may have resolved the server to another URL (e.g. HTTP fallback)
                    String resolvedServerUrl = UrlValidationUtils.stripTrailingSlashes(apiClient.serverUrl);
                    String requestServerUrl = UrlValidationUtils.stripTrailingSlashes(request.serverUrl);

                    if (resolvedServerUrl != null && !resolvedServerUrl.isEmpty() && requestServerUrl != null && !requestServerUrl.equalsIgnoreCase(resolvedServerUrl)) {
                        String m3uUrlToUse = request.m3uUrl;
                        if (m3uUrlToUse != null && m3uUrlToUse.startsWith("https://") && resolvedServerUrl.startsWith("http://")) {
                            m3uUrlToUse = UrlValidationUtils.downgradeToHttp(m3uUrlToUse);
                        }
                        // The request is replaced rather than changed in place; everything after
                        // this, including the server URL stored on the playlist, reads the
                        // resolved address from the new request.
                        request = new PlaylistLoadRequest(
                            request.name, request.type, m3uUrlToUse, resolvedServerUrl,
                            request.username, request.password, request.epgUrl);
                        android.util.Log.i("LoadM3UTask", "Xtream server URL resolved with HTTP fallback: " + UrlValidationUtils.maskCredentials(requestServerUrl) + " -> " + UrlValidationUtils.maskCredentials(resolvedServerUrl));
                    }

                    android.util.Log.d("LoadM3UTask", "IdAPI configur\u00e9 avec streaming JSON + compression gzip");
                } catch (ImportException e) {
                    // Only blocked-request errors are recovered here; any other ImportException is
                    // rethrown to the outer handler, which records it as an authentication error.
                    if (isBlockedAuthError(e)) {
                        // Xtream auth was blocked (e.g. Cloudflare); treat it as a raw M3U import instead
                        android.util.Log.w("LoadM3UTask", "Xtream authentication blocked (" + e.getDetail() + "), falling back to raw M3U import");
                        // The type becomes "M3U", so the playlist is stored as an M3U playlist and
                        // the M3U branch further down loads the content from the validated URL.
                        request = new PlaylistLoadRequest(
                            request.name, "M3U", request.m3uUrl, request.serverUrl,
                            request.username, request.password, request.epgUrl);
                        processedM3uUrl = activity.verifyM3uUrl(request.m3uUrl);
                    } else {
                        throw e;
                    }
                }
            } else if (request.type.equals("M3U")) {
                // Validate M3U URL (HTTP fallback)
                processedM3uUrl = activity.verifyM3uUrl(request.m3uUrl);
                // verifyM3uUrl returns the address to use, which can differ from the input when a
                // fallback was needed; an exception it throws goes to the outer handlers as a
                // loading error.
                if (!processedM3uUrl.equals(request.m3uUrl)) {
                    android.util.Log.i("LoadM3UTask", "URL M3U valid\u00e9e avec fallback: " + UrlValidationUtils.maskCredentials(processedM3uUrl));
                }
            }

            // An existing playlist is reused only while navigationPending is set. Its id comes
            // from lastEpgProgressSeen, else from the session's active playlist; a missing id or
            // row falls through to creating a new playlist.
            PlaylistEntity updatingPlaylist = null;
            if (activity.navigationPending) {
                long updatingPlaylistId = activity.lastEpgProgressSeen;
                if (updatingPlaylistId == -1) {
                    updatingPlaylistId = AppIntroActivity.getPlaylistSession(activity).getActivePlaylistId();
                }

                if (updatingPlaylistId != -1) {
                    updatingPlaylist = playlistDao.findById(updatingPlaylistId);
                    if (updatingPlaylist != null) {
                        playlistId = updatingPlaylist.getPlaylistId();
                        // An owner stored on the existing playlist takes precedence over the user
                        // resolved above, so every content row written afterwards carries that
                        // owner's id.
                        if (updatingPlaylist.getUserOwnerId() != -1 && updatingPlaylist.getUserOwnerId() != userId) {
                            userId = updatingPlaylist.getUserOwnerId();
                        }
                        android.util.Log.d("LoadM3UTask", "[CLOUD SYNC] Reusing existing playlistId=" + playlistId);
                    } else {
                        android.util.Log.w("LoadM3UTask", "[CLOUD SYNC] Active playlist not found, creating a new one");
                    }
                } else {
                    android.util.Log.w("LoadM3UTask", "[CLOUD SYNC] No active playlist after import, creating a new one");
                }
            }

            // The playlist count is read before the insert, so a result of 0 marks the first
            // playlist; ensureAutoUpdateDefaults receives that as isFirstPlaylist.
            if (updatingPlaylist == null) {
                // Count playlists before inserting to check if it's the first one
                int playlistCountBeforeInsert = playlistDao.countAll();

                PlaylistEntity playlist = new PlaylistEntity();
                playlist.setUserOwnerId(userId);
                playlist.setName(playlistName);
                playlist.setType(request.type);
                // Credential playlists store the server URL, already replaced by the resolved one
                // when it changed; M3U playlists store the validated URL, or the request's URL
                // when no validation ran.
                playlist.setServerUrl(request.type.equals("id") ? request.serverUrl : (processedM3uUrl != null ? processedM3uUrl : request.m3uUrl));
                playlist.setUsername(request.username);
                playlist.setPassword(request.password);
                playlist.normalizeTypeFromCredentials();
                playlist.setActive(true);
                playlist.setDisplayOrder(playlistDao.countForPlaylist(userId));
                playlist.setAddedDate(new Date());

                // Add EPG URL if present
                if (request.epgUrl != null && !request.epgUrl.trim().isEmpty()) {
                    // The request's EPG URL wins; the custom EPG URL from onboarding is used only
                    // when the request has none. Blank values are ignored in both, and the stored
                    // value is trimmed.
                    playlist.setEpgUrl(request.epgUrl.trim());
                } else if (AppIntroActivity.getCustomEpgUrl(activity) != null && !AppIntroActivity.getCustomEpgUrl(activity).trim().isEmpty()) {
                    // Fallback: Use custom EPG URL from onboarding
                    playlist.setEpgUrl(AppIntroActivity.getCustomEpgUrl(activity).trim());
                }

                // A non-positive id skips the auto-update setup below, but the session still
                // receives the returned id.
                playlistId = playlistDao.insertPlaylist(playlist);

                if (playlistId > 0) {
                    boolean isFirstPlaylist = (playlistCountBeforeInsert == 0);

                    // Only a true result, meaning the defaults were changed, schedules the update
                    // worker.
                    boolean updated = AppUtils.ensureAutoUpdateDefaults(
                        playlistId,
                        activity.getApplicationContext(),
                        isFirstPlaylist
                    );
                    if (updated) {
                        // Schedule worker immediately after enabling
                        UpdateService.scheduleWork(activity.getApplicationContext());
                    }
                }

                // If new profile, update the session with the created user and playlist IDs
                if (!activity.isAdditionalPlaylist && activity.providedUserId != -1) {
                    // Only a new profile (a provided user that is not receiving an additional
                    // playlist) sets user and playlist together; every other new playlist keeps
                    // the session's active user and switches only the playlist.
                    AppIntroActivity.getPlaylistSession(activity).setActiveUserAndPlaylist(userId, playlistId);
                    android.util.Log.d("LoadM3UTask", "New profile: Updated SessionManager with User ID: " + userId + " and Playlist ID: " + playlistId);
                } else {
                    // Activate the newly created playlist in the session
                    AppIntroActivity.getPlaylistSession(activity).setActivePlaylistId(playlistId);
                }

            } else {
                // Update existing
                updatingPlaylist.setName(playlistName);
                // Everything the request supplies is overwritten, but the row keeps its display
                // order and its added date when one exists. An EPG URL already stored stays when
                // neither the request nor onboarding provides one.
                updatingPlaylist.setType(request.type);
                updatingPlaylist.setServerUrl(request.type.equals("id") ? request.serverUrl : (processedM3uUrl != null ? processedM3uUrl : request.m3uUrl));
                updatingPlaylist.setUsername(request.username);
                updatingPlaylist.setPassword(request.password);
                updatingPlaylist.normalizeTypeFromCredentials();
                updatingPlaylist.setActive(true);
                if (updatingPlaylist.getAddedDate() == null) {
                    updatingPlaylist.setAddedDate(new Date());
                }

                // Update EPG URL
                if (request.epgUrl != null && !request.epgUrl.trim().isEmpty()) {
                    updatingPlaylist.setEpgUrl(request.epgUrl.trim());
                } else if (AppIntroActivity.getCustomEpgUrl(activity) != null && !AppIntroActivity.getCustomEpgUrl(activity).trim().isEmpty()) {
                    updatingPlaylist.setEpgUrl(AppIntroActivity.getCustomEpgUrl(activity).trim());
                }

                playlistDao.updatePlaylist(updatingPlaylist);

                if (playlistId > 0) {
                    boolean updated = AppUtils.ensureAutoUpdateDefaults(
                        playlistId,
                        activity.getApplicationContext(),
                        false // Not first playlist, just a config update
                    );
                    if (updated) {
                        // Schedule worker immediately after enabling
                        UpdateService.scheduleWork(activity.getApplicationContext());
                    }
                }

                // Activate the updated playlist in the session
                AppIntroActivity.getPlaylistSession(activity).setActiveUserAndPlaylist(userId, playlistId);
            }

            // --- CONDITIONAL CONTENT LOADING ---
            if (request.type.equals("id")) {
                // Credential path in three phases: categories are mapped one type at a time with a
                // cancel check before each request, the live list is fetched in full while VOD and
                // series are left to be streamed, then the three content types are processed at
                // the same time.
                publishProgress(new PositionedLabel(10, activity.getString(R.string.text_chargement_des_categories)));

                // One map shared by the category mapping and all three processing tasks. Keys come
                // from groupKey, so the same category id under VOD and SERIE stays separate;
                // resolveGroup locks the map because the tasks run on other threads.
                HashMap<String, GroupEntity> groupMap = new HashMap<>();

                if (cancelled) return false;
                // get() blocks this background thread until the request finishes; a failed request
                // surfaces as an ExecutionException and ends the import through the generic catch.
                JSONArray vodCategories = apiClient.getVodCategories().get();
                mapCategories(vodCategories, "VOD", groupMap);

                if (cancelled) return false;
                JSONArray seriesCategories = apiClient.getSeriesCategories().get();
                mapCategories(seriesCategories, "SERIE", groupMap);

                if (cancelled) return false;
                JSONArray liveCategories = apiClient.getLiveCategories().get();
                mapCategories(liveCategories, "LIVE", groupMap);

                if (cancelled) return false;

                android.util.Log.d("LoadM3UTask", "PARALLEL: pr\u00e9paration des appels API (live + streaming VOD/Series)");
                long init_time = System.currentTimeMillis();

                // Only the live streams are fetched up front; VOD and series are streamed during processing
                java.util.concurrent.CompletableFuture<JSONArray> liveStreamsFuture = apiClient.getLiveStreams();

                java.util.List<java.util.concurrent.CompletableFuture<?>> preparationCalls =
                    new java.util.ArrayList<>();
                preparationCalls.add(liveStreamsFuture);

                android.util.Log.d("LoadM3UTask", "PARALLEL: appel live lanc\u00e9, le reste sera stream\u00e9 pendant le traitement");

                // Wait for the preparation calls
                var allPrepFutures = preparationCalls.toArray(new java.util.concurrent.CompletableFuture[0]);
                // With only the live request in the list, allOf just waits for it; any call added
                // to preparationCalls would be awaited together with it.
                java.util.concurrent.CompletableFuture.allOf(allPrepFutures).get();

                android.util.Log.d("LoadM3UTask", "PARALLEL: appels de pr\u00e9paration termin\u00e9s en " + (System.currentTimeMillis() - init_time) + "ms");

                // Retrieve the live-stream result
                JSONArray liveStreams = liveStreamsFuture.get();
                int liveStreamsLength = liveStreams.length();
                // An empty live list skips the live processing task below; the same flag and the
                // count go to DelayedUiAction.
                boolean hasLiveStreams = liveStreamsLength > 0;

                // Posted to the UI thread with whether live streams exist, the group map and the
                // live count; this thread carries on without waiting for it.
                activity.runOnUiThread(new DelayedUiAction(this, hasLiveStreams, groupMap, liveStreamsLength, 2));

                // Process the three content types in parallel
                android.util.Log.d("LoadM3UTask", "PARALLEL: Lancement du traitement parall\u00e8le des 3 types de contenu");
                long parallel_process_start = System.currentTimeMillis();

                // runAsync without an executor uses the common ForkJoinPool, so VOD
                // (ParallelLoadTask kind 0), series (kind 1) and, when present, live channels run
                // off this thread at the same time, all reading and writing the shared groupMap
                // and the DAOs.
                java.util.List<java.util.concurrent.CompletableFuture<Void>> processingFutures = new java.util.ArrayList<>();

                // VOD
                java.util.concurrent.CompletableFuture<Void> vodProcessing = java.util.concurrent.CompletableFuture.runAsync(
                    new ParallelLoadTask(this, groupMap, 0));
                processingFutures.add(vodProcessing);

                // Series
                java.util.concurrent.CompletableFuture<Void> seriesProcessing = java.util.concurrent.CompletableFuture.runAsync(
                    new ParallelLoadTask(this, groupMap, 1));
                processingFutures.add(seriesProcessing);

                // Live channels, only when there are any
                java.util.concurrent.CompletableFuture<Void> liveProcessing = null;
                if (hasLiveStreams) {
                    liveProcessing = java.util.concurrent.CompletableFuture.runAsync(
                        new com.google.firebase.firestore.local.t_2(this, liveStreams, groupMap, liveStreamsLength, 10));
                    processingFutures.add(liveProcessing);
                }

                // Progress is set to 50 once all tasks are started, before waiting on them.
                publishProgress(new PositionedLabel(50, activity.getString(R.string.parallel_processing_summary)));
                if (!processingFutures.isEmpty()) {
                    var futures = processingFutures.toArray(new java.util.concurrent.CompletableFuture[0]);
                    // allOf completes only when every task has ended; if any task threw, get()
                    // throws an ExecutionException afterwards, which the generic catch reports as
                    // a loading error.
                    java.util.concurrent.CompletableFuture.allOf(futures).get();
                }

                android.util.Log.d("LoadM3UTask", "PARALLEL: Traitement parall\u00e8le termin\u00e9 en " + (System.currentTimeMillis() - parallel_process_start) + "ms");

                // A cancel during processing returns false here, after the tasks have ended, so
                // onFinished sees a cancelled run.
                if (cancelled) return false;

                android.util.Log.d("LoadM3UTask", "PARALLEL: Message EPG sera affich\u00e9 quand un contenu termine");

                android.util.Log.d("LoadM3UTask", "PARALLEL: EPG sera trait\u00e9 apr\u00e8s redirection pour \u00e9viter le blocage");

            } else if (request.type.equals("M3U")) {
                publishProgress(new PositionedLabel(10, activity.getString(R.string.text_traitement_du_fichier_m3u)));

                // The validated URL is preferred; processM3u itself retries over http when an
                // https download fails.
                String m3uUrlToProcess = processedM3uUrl != null ? processedM3uUrl : request.m3uUrl;
                processM3u(m3uUrlToProcess);
            }

            // Recomputed from stored counts for both paths, replacing the value processM3u set
            // from the parsed count; an import that parsed entries but stored none ends with
            // hasContent false.
            hasContent = (filmCount > 0 || serieCount > 0 || channelCount > 0);

            publishProgress(new PositionedLabel(100, activity.getString(R.string.text_finalisation)));
            // True means every step ran to the end, not that anything was stored; hasContent and
            // cancelled carry that information to onFinished and notifyFinished.
            return true;
        } catch (ImportException e) {
            // Stores the exception's message, not its detail. params[0].type is the type
            // originally requested, even when a blocked authentication switched the request to
            // M3U.
            errorMessage = "AUTH_ERROR:" + e.message;
            activity.analyticsTracker.trackConnectionFailure(params[0].type, "auth_error", e.message);
            return false;
        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error during loading", e);

            // An interrupt is not reported as a loading error: errorMessage stays null, no
            // analytics event is sent and only the thread's interrupt flag is restored.
            if (!(e instanceof InterruptedException)) {
                errorMessage = activity.getString(R.string.error_prefix) + e.getMessage();
                activity.analyticsTracker.trackConnectionFailure(params[0].type, "loading_error", e.getMessage());
            }

            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
    }

    @Override
    public final void onProgressUpdate(PositionedLabel... values) {
        if (values.length > 0) {
            // Only the first value of each publishProgress call is used; its position is the
            // percentage and its label the message.
            int progress = values[0].position;

            // Update ProgressBar
            FrameLayout loadingModal = activity.findViewById(R.id.loadingModal);
            // The bar is updated only while the loading modal is visible; the message below is
            // updated either way.
            if (loadingModal != null && loadingModal.getVisibility() == View.VISIBLE) {
                ProgressBar progressBar = loadingModal.findViewById(R.id.progressBar);
                if (progressBar != null) {
                    activity.runOnUiThread(new ProgressBarRunnable(progressBar, progress));
                }
            }

            // Update text
            activity.updateLoadingMessage(values[0].label);
        }
    }

    @Override
    public final void onPostExecute(Boolean success) {
        onFinished(success);
    }

    /**
     * Shared end of normal completion (through onPostExecute) and of cancellation (onCancelled
     * calls it with false).
     */
    public final void onFinished(Boolean success) {
        // Hide Modal
        activity.hideLoadingModal();

        // Stop the import foreground service
        Context context = activity;
        // The stop goes through startService with the stop action, so the running service receives
        // it as a new command.
        Intent intent = new Intent(context, PlaylistImportForegroundService.class);
        intent.setAction("com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND");
        context.startService(intent);

        // Capture the flag before resetting the import state
        boolean wasErrorReset = activity.errorStateReset;
        // These four fields are the activity's import state; clearing them makes the next import
        // resolve its user and playlist afresh instead of reusing the values doInBackground read.
        activity.navigationPending = false;
        activity.lastEpgProgressSeen = -1;
        activity.lastEpgUpdateTime = -1;
        activity.errorStateReset = false;

        // A cancelled run is acknowledged as failed with a fixed message even if doInBackground
        // returned true; otherwise the acknowledgement carries errorMessage, which is null on
        // success.
        boolean finalSuccess = success && !cancelled;
        String finalAckMessage = cancelled ? "Import cancelled by user." : errorMessage;
        activity.sendRemoteActivationAck(finalAckMessage, finalSuccess);

        boolean isAuthError = (errorMessage != null && errorMessage.startsWith("AUTH_ERROR:"));

        // Only a failure that was not cancelled shows a dialog. Success and cancellation both take
        // the else branch, where ActionRunnable kind 20 leads to notifyFinished.
        if (!success && !cancelled) {
            if (isAuthError) {
                // Removing the prefix leaves the ImportException message that doInBackground
                // stored.
                String authErrorMessage = errorMessage.substring("AUTH_ERROR:".length());
                AlertBuilder builder = new AlertBuilder(activity);
                View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_authentication_error, null);
                builder.setView(dialogLayout);

                TextView tvAuthError = dialogLayout.findViewById(R.id.tvAuthErrorMessage);
                Button btnRetry = dialogLayout.findViewById(R.id.btnRetryAuth);
                Button btnCancel = dialogLayout.findViewById(R.id.btnCancelAuth);

                tvAuthError.setText(authErrorMessage);

                AppDialog dialog = builder.create();
                if (dialog.getWindow() != null) {
                    // A transparent window background lets the inflated layout draw its own
                    // background in place of the default dialog window.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }

                btnRetry.setOnClickListener(new DialogClickListener(activity, dialog, 0));
                btnCancel.setOnClickListener(new DialogClickListener(activity, dialog, 1));
                dialog.setOnDismissListener(new DismissListener(activity, 0));
                dialog.setOnShowListener(new DialogShowListener(btnRetry, 9));
                dialog.show();
            } else {
                // All other failures use the generic error dialog, with an unknown-error text when
                // errorMessage is null.
                activity.showErrorDialog(
                    activity.getString(R.string.text_erreur_lors_du_chargement),
                    (errorMessage != null) ? errorMessage : activity.getString(R.string.error_unknown_occurred)
                );
            }
        } else {
            activity.runOnExecutor(new ActionRunnable(this, success, wasErrorReset, 20));
        }
    }

    public final void authenticate(IptvApi client) throws ImportException {
        android.content.Context context = activity;
        try {
            // Waits at most 30 seconds for the account response; a timeout becomes the localized
            // delay-exceeded ImportException below.
            JSONObject userInfo = client.getAccountInfo()
                .get(30, java.util.concurrent.TimeUnit.SECONDS);
            // Null or empty JSON is rejected first, then JSON carrying neither user_info nor
            // server_info; a response with only server_info passes without any status check.
            if (userInfo == null || userInfo.length() == 0) {
                throw new ImportException(
                    context.getString(R.string.auth_server_connection_error),
                    context.getString(R.string.auth_empty_response)
                );
            }
            if (!userInfo.has("user_info") && !userInfo.has("server_info")) {
                throw new ImportException(
                    context.getString(R.string.auth_invalid_server_response),
                    context.getString(R.string.auth_no_user_server_info)
                );
            }
            if (userInfo.has("user_info")) {
                JSONObject user = userInfo.getJSONObject("user_info");
                // A missing status reads as empty and passes. Banned, Disabled and Expired are
                // matched ignoring case, so "expired" also fails, and each aborts with its own
                // message and the status in the detail.
                String status = user.optString("status", "");
                if (status.equalsIgnoreCase("Banned")) throw new ImportException("Votre compte a \u00e9t\u00e9 suspendu", context.getString(R.string.status_prefix) + status);
                if (status.equalsIgnoreCase("Disabled")) throw new ImportException("Votre compte est d\u00e9sactiv\u00e9", context.getString(R.string.status_prefix) + status);
                if (status.equalsIgnoreCase("Expired")) throw new ImportException("Votre abonnement a expir\u00e9", context.getString(R.string.status_prefix) + status);
            }
            android.util.Log.d("LoadM3UTask", "Authentication successful");
        } catch (ImportException e) {
            // This catch must stay first: ImportException is an Exception, so the generic handler
            // below would otherwise rewrap the checks above as connection errors.
            throw e; // Re-throw ImportException
        } catch (java.util.concurrent.TimeoutException e) {
            throw new ImportException(context.getString(R.string.text_delai_depasse), "Timeout during authentication: " + e.getMessage());
        } catch (java.util.concurrent.CancellationException e) {
            throw new ImportException(context.getString(R.string.auth_server_connection_error), "Authentication was cancelled");
        } catch (InterruptedException e) {
            // The interrupt flag is restored before converting, so code further up the stack can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new ImportException(context.getString(R.string.auth_server_connection_error), "Authentication was interrupted");
        } catch (Exception e) {
            // Distinguish proxy blocks from real connection errors
            Throwable cause = e;
            // Unwraps one level of CompletionException or ExecutionException, so the proxy check
            // below examines the underlying cause and not the wrapper.
            if ((cause instanceof java.util.concurrent.CompletionException
                || cause instanceof java.util.concurrent.ExecutionException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            // A proxy block is recognised by exception type or by the "HTTP_PROXY_AUTH" marker in
            // the message and gets the proxy/VPN message; any other failure becomes a connection
            // error with the cause's message as detail.
            if (cause instanceof ProxyAuthException
                || (cause.getMessage() != null && cause.getMessage().contains("HTTP_PROXY_AUTH"))) {
                throw new ImportException(
                    context.getString(R.string.text_connexion_bloquee_par_proxy_vpn),
                    cause.getMessage()
                );
            }
            throw new ImportException(
                context.getString(R.string.auth_server_connection_error_details),
                cause.getMessage()
            );
        }
    }

    public final void mapCategories(JSONArray categories, String type, HashMap<String, GroupEntity> groupMap) {
        // Returns without touching groupMap when the array is null or the import is cancelled. Any
        // exception while reading or inserting is logged and swallowed, leaving the map partly
        // filled; resolveGroup then queries the database, and the content loops fall back to the
        // default group.
        if (categories == null || cancelled) return;
        try {
            List<GroupEntity> groupsToInsert = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                String categoryId = category.optString("category_id");
                String categoryName = category.optString("category_name");

                // Categories without an id, or with the id "all" in any case, are skipped; a blank
                // name is replaced by the default group name, so no group is stored with an empty
                // name.
                if (categoryId == null || categoryId.isEmpty() || categoryId.equalsIgnoreCase("all")) continue;
                if (categoryName == null || categoryName.trim().isEmpty()) {
                    categoryName = activity.getString(R.string.default_group_name);
                }

                // A match by category id and type, or else by name, is updated and cached instead
                // of inserted, so a re-import keeps group ids and leaves fields such as the custom
                // name as they are.
                GroupEntity existing = findExistingGroup(playlistId, categoryId, categoryName, type);
                if (existing != null) {
                    updateGroupMetadata(existing, categoryId, type);
                    groupMap.put(groupKey(categoryId, type), existing);
                } else {
                    GroupEntity group = new GroupEntity();
                    group.setPlaylistId(playlistId);
                    group.setCategoryId(categoryId);
                    group.setOriginalName(categoryName);
                    group.setCustomName(categoryName);
                    // The order is the index in the server's list, counting skipped entries; if
                    // entry 0 is "all", the first kept group gets order 1.
                    group.setOrder(i);
                    group.setVisible(true);
                    group.setAddedOn(new Date());
                    group.setType(type);
                    // Pre-set accentColor so no update is needed after insert
                    group.setAccentColor("");
                    group.userId = userId;
                    groupsToInsert.add(group);
                }
            }
            if (!groupsToInsert.isEmpty()) {
                // Insert the new groups; -1 marks a row that was not inserted
                List<Long> rowIds = new ArrayList<>(groupsToInsert.size());
                for (GroupEntity newGroup : groupsToInsert) {
                    rowIds.add(groupDao.insertGroup(newGroup));
                }
                for (int i = 0; i < groupsToInsert.size(); i++) {
                    GroupEntity group = groupsToInsert.get(i);
                    long rowId = rowIds.get(i);
                    if (rowId != -1) {
                        group.setId(rowId);
                        groupMap.put(groupKey(group.getCategoryId(), group.getType()), group);
                    } else {
                        // A row that was not inserted is looked up again so that the stored row
                        // still lands in groupMap; if none is found the category stays unmapped
                        // and its items go through resolveGroup and, failing that, the default
                        // group.
                        GroupEntity existingGroup = findExistingGroup(playlistId, group.getCategoryId(), group.getOriginalName(), group.getType());
                        if (existingGroup != null) {
                            updateGroupMetadata(existingGroup, group.getCategoryId(), group.getType());
                            groupMap.put(groupKey(group.getCategoryId(), group.getType()), existingGroup);
                        } else {
                            Log.w("LoadM3UTask", "[CLOUD SYNC] Unresolved group conflict playlistId=" + playlistId + " categoryId=" + group.getCategoryId() + " type=" + group.getType());
                        }
                    }
                }
            }
            // groupMap.size() counts entries of every type mapped so far, not only this type.
            android.util.Log.d("LoadM3UTask", "[CLOUD SYNC] Categories mapped for type " + type + ": " + groupMap.size());
        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error processing categories", e);
        }
    }

    /**
     * Looks up by category id and type first, then by original name and type; a blank type
     * disables both lookups. resolveGroup passes a null name, so only the first lookup runs for
     * it. Query errors are logged and read as not found.
     */
    public final GroupEntity findExistingGroup(long playlistId, String categoryId, String originalName, String type) {
        try {
            if (AppIntroActivity.isNotBlank(categoryId) && AppIntroActivity.isNotBlank(type)) {
                GroupEntity existingByCategory = groupDao.findByCategoryAndType(playlistId, categoryId, type);
                if (existingByCategory != null) {
                    return existingByCategory;
                }
            }
            if (AppIntroActivity.isNotBlank(originalName) && AppIntroActivity.isNotBlank(type)) {
                return groupDao.findByOriginalName(playlistId, originalName, type);
            }
            return null;
        } catch (Exception e) {
            Log.w("LoadM3UTask", "[CLOUD SYNC] Failed to resolve existing group categoryId=" + categoryId + " type=" + type, e);
            return null;
        }
    }

    public final GroupEntity resolveGroup(String categoryId, String type, HashMap<String, GroupEntity> groupMap) {
        // A blank category id never resolves, which sends the item to the default group of its
        // type.
        if (!AppIntroActivity.isNotBlank(categoryId)) {
            return null;
        }
        String key = groupKey(categoryId, type);
        GroupEntity cached;
        // The read and the later insert take the lock separately, so two threads missing the same
        // key can both query the database; the later put replaces the earlier entry.
        synchronized (groupMap) {
            cached = groupMap.get(key);
        }
        if (cached != null) {
            return cached;
        }

        GroupEntity existingGroup = findExistingGroup(playlistId, categoryId, null, type);
        if (existingGroup != null) {
            updateGroupMetadata(existingGroup, categoryId, type);
            synchronized (groupMap) {
                groupMap.put(key, existingGroup);
            }
            return existingGroup;
        }
        return null;
    }

    /**
     * categoryId and type must be non-null, since equals is called on them; the callers pass
     * values already checked for blank. The row is written only when something changed, and a
     * failed update is logged while the in-memory group keeps the new values.
     */
    public final void updateGroupMetadata(GroupEntity group, String categoryId, String type) {
        boolean changed = false;
        if (!categoryId.equals(group.getCategoryId())) {
            group.setCategoryId(categoryId);
            changed = true;
        }
        if (!type.equals(group.getType())) {
            group.setType(type);
            changed = true;
        }
        // userId is a boxed field: null and a different owner are both replaced with this import's
        // user.
        if (group.userId == null || group.userId != userId) {
            group.userId = userId;
            changed = true;
        }
        // A null accent color becomes the empty string, the same value new groups get before
        // insert.
        if (group.accentColor == null) {
            group.setAccentColor("");
            changed = true;
        }
        if (changed) {
            try {
                groupDao.updateGroup(group);
            } catch (Exception e) {
                Log.w("LoadM3UTask", "[CLOUD SYNC] Failed to update group metadata id=" + group.getId(), e);
            }
        }
    }

    // Streaming VOD processing
    public final void streamFilms(HashMap<String, GroupEntity> groupMap) throws java.io.IOException {
        // Accumulate items for batch insert
        java.util.ArrayList<FilmEntity> batch = new java.util.ArrayList<>();
        java.util.ArrayList<ContentHashEntity> hashBatch = new java.util.ArrayList<>();
        java.util.concurrent.atomic.AtomicInteger errorCount = new java.util.concurrent.atomic.AtomicInteger(0);
        java.util.concurrent.atomic.AtomicInteger totalItems = new java.util.concurrent.atomic.AtomicInteger(0);

        // ContentBatchHandler (kind 0 for films) receives the batch lists and both counters;
        // whatever is still in batch when the stream ends or fails is written by the finally
        // block.
        try {
            // Stream VOD with a callback that processes each entry
            apiClient.streamVodStreams(new ContentBatchHandler(this, groupMap, batch, hashBatch, errorCount, totalItems, 0));
        } finally {
            // Always flush the final partial batch, even if an exception occurred
            if (!batch.isEmpty()) {
                flushFilms(batch, hashBatch);
            }
        }

        // The total in the summary is the larger of the handler's item count and errors plus
        // stored films; e.g. totalItems 0 with 3 errors and 100 films logs "3 errors out of 103
        // items".
        if (errorCount.get() > 0) {
            int processed = totalItems.get();
            android.util.Log.i("LoadM3UTask", "VOD streaming completed with " + errorCount.get() +
                             " errors out of " + Math.max(processed, errorCount.get() + filmCount) + " items");
        }
    }

    // Streaming series processing
    public final void streamSeries(HashMap<String, GroupEntity> groupMap) throws java.io.IOException {
        // Accumulate items for batch insert
        java.util.ArrayList<SerieEntity> batch = new java.util.ArrayList<>();
        java.util.ArrayList<ContentHashEntity> hashBatch = new java.util.ArrayList<>();
        java.util.concurrent.atomic.AtomicInteger errorCount = new java.util.concurrent.atomic.AtomicInteger(0);
        java.util.concurrent.atomic.AtomicInteger totalItems = new java.util.concurrent.atomic.AtomicInteger(0);

        try {
            // Stream series with a callback that processes each entry
            apiClient.streamSeries(new ContentBatchHandler(this, groupMap, batch, hashBatch, errorCount, totalItems, 1));
        } finally {
            // Always flush the final partial batch, even if an exception occurred
            if (!batch.isEmpty()) {
                flushSeries(batch, hashBatch);
            }
        }

        if (errorCount.get() > 0) {
            int processed = totalItems.get();
            android.util.Log.i("LoadM3UTask", "Series streaming completed with " + errorCount.get() +
                             " errors out of " + Math.max(processed, errorCount.get() + serieCount) + " items");
        }
    }

    /**
     * Copies and empties both caller lists before writing, so the caller can refill them at once
     * and a failure cannot write the same rows twice. An empty serie list just drops any leftover
     * hashes.
     */
    public final void flushSeries(ArrayList<SerieEntity> seriesBatch, ArrayList<ContentHashEntity> hashBatch) {
        if (seriesBatch.isEmpty()) {
            hashBatch.clear();
            return;
        }
        ArrayList<SerieEntity> items = new ArrayList<>(seriesBatch);
        ArrayList<ContentHashEntity> hashes = new ArrayList<>(hashBatch);
        seriesBatch.clear();
        hashBatch.clear();
        int inserted = 0;
        try {
            // ListUpdateTask kind 1 writes the series and hashes inside one transaction; if it
            // throws, series and hashes are retried separately one row at a time, so a bad row
            // costs only itself.
            activity.database.runInTransaction(new ListUpdateTask(this, items, hashes, 1));
            inserted = items.size();
        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error inserting series batch", e);
            for (SerieEntity serie : items) {
                try {
                    serieDao.insertSerie(serie);
                    inserted++;
                } catch (Exception ex) {
                    android.util.Log.w("LoadM3UTask", "Individual serie insert failed: " + serie.name, ex);
                }
            }
            for (ContentHashEntity ch : hashes) {
                try { contentHashDao.insertHash(ch); } catch (Exception ex) { android.util.Log.w("LoadM3UTask", "Serie hash insert failed for id=" + ch.contentId, ex); }
            }
        }
        // Only written rows count: the whole batch after a successful transaction, or each
        // successful single insert after a failure.
        serieCount += inserted;
    }

    /**
     * M3U path: each serie is attached to a SERIE group named after its category ("Séries" when
     * there is none) and written through insertSeries in batches of delayMs items; insertSeries
     * empties the batch. A serie that throws is logged and skipped.
     */
    public final void processSeries(HashMap<String, GroupEntity> groupMap, List<SerieEntity> series) {
        try {
            java.util.ArrayList<SerieEntity> batch = new java.util.ArrayList<>();

            for (SerieEntity serie : series) {
                if (cancelled) break;

                try {
                    String category = serie.getCategory() != null ? serie.getCategory() : "S\u00e9ries";
                    GroupEntity group = getOrCreateGroup(category, "SERIE", groupMap);
                    if (group != null) {
                        serie.lastWatched = group.getId();
                        serie.plot = group.getCategoryId();
                        serie.episodeCount = group.getOrder();
                        // The same link under the names the series insert (SerieDao_Impl) binds.
                        serie.groupId = group.getId();
                        serie.setCategoryId(group.getCategoryId());
                        serie.setGroupOrder(group.getOrder());
                    }

                    batch.add(serie);

                    if (batch.size() >= activity.delayMs) {
                        insertSeries(batch);

                        // Progress runs from 75 to 90, spreading 15 points over the first 500
                        // stored series: 200 series give 6 + 75 = 81, and 500 or more give 90.
                        int progress = Math.min(15, (serieCount * 15) / 500) + 75;
                        String progressMsg = String.format(Locale.getDefault(),
                            activity.getString(R.string.text_series_traitees), serieCount);
                        publishProgress(new PositionedLabel(progress, progressMsg));
                    }
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Error processing M3U serie: " + serie.name, e);
                }
            }

            // Insert remaining items if any
            if (!batch.isEmpty() && !cancelled) {
                // A cancel drops the partial batch instead of writing it.
                insertSeries(batch);
            }

        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error processing M3U series batch", e);
        }
    }

    /**
     * M3U path: same scheme as processSeries, with VOD groups named after groupTitle ("Films" when
     * there is none) and insertFilms doing the writes.
     */
    public final void processFilms(HashMap<String, GroupEntity> groupMap, List<FilmEntity> films) {
        try {
            java.util.ArrayList<FilmEntity> batch = new java.util.ArrayList<>();

            for (FilmEntity film : films) {
                if (cancelled) break;

                try {
                    String groupTitle = (film.getGroupTitle() != null) ? film.getGroupTitle() : "Films";
                    GroupEntity group = getOrCreateGroup(groupTitle, "VOD", groupMap);
                    if (group != null) {
                        film.groupId = group.getId();
                        film.setCategoryId(group.getCategoryId());
                        film.groupOrder = group.getOrder();
                    }

                    batch.add(film);

                    if (batch.size() >= activity.delayMs) {
                        insertFilms(batch);

                        // Progress runs from 60 to 75, spreading 15 points over the first 500
                        // stored films: 1000 films give min(15, 30) + 60 = 75.
                        int progress = Math.min(15, (filmCount * 15) / 500) + 60;
                        String progressMsg = String.format(Locale.getDefault(),
                            activity.getString(R.string.text_films_traites), filmCount);
                        publishProgress(new PositionedLabel(progress, progressMsg));
                    }
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Error processing M3U film: " + film.name, e);
                }
            }

            // Insert remaining items if any
            if (!batch.isEmpty() && !cancelled) {
                insertFilms(batch);
            }

        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error processing M3U films batch", e);
        }
    }

    /**
     * Processes a JSON array of VOD items, inserting them in batches.
     */
    public final void processFilmsJson(JSONArray filmsJson, HashMap<String, GroupEntity> groupMap) {
        // A null array or an already cancelled import returns at once with nothing written.
        if (filmsJson == null || cancelled) return;

        java.util.ArrayList<FilmEntity> batch = new java.util.ArrayList<>();
        java.util.ArrayList<ContentHashEntity> hashBatch = new java.util.ArrayList<>();
        int errorCount = 0;

        int length = filmsJson.length();

        for (int i = 0; i < length && !cancelled; i++) {
            try {
                JSONObject filmJson = filmsJson.getJSONObject(i);
                // Items without stream_id or name count as errors and are skipped. continue also
                // skips the write check at the end of the loop body, which is why a batch left
                // over when the last item is skipped is written after the loop.
                if (!filmJson.has("stream_id") || !filmJson.has("name")) {
                    errorCount++;
                    android.util.Log.w("LoadM3UTask", "Film VOD item " + i + " skipped: missing required fields");
                    continue;
                }

                String categoryId = filmJson.optString("category_id", "");
                // A category that is blank or not found sends the film to the playlist's default
                // VOD group.
                GroupEntity group = resolveGroup(categoryId, "VOD", groupMap);
                if (group == null) {
                    group = getOrCreateDefaultGroup(playlistId, "VOD");
                }

                FilmEntity film = new FilmEntity();
                try {
                    // stream_id is read as an int; a non-numeric value skips the item. The same id
                    // becomes the film id and the content-hash id.
                    film.id = filmJson.getInt("stream_id");
                } catch (Exception e) {
                    errorCount++;
                    android.util.Log.w("LoadM3UTask", "Film VOD item " + i + " skipped: invalid stream_id", e);
                    continue;
                }
                film.userId = userId;
                film.playlistId = playlistId;
                // group is still null when creating the default group failed; the film is then
                // stored without a group and with order 9999.
                film.groupId = group != null ? Long.valueOf(group.getId()) : null;
                film.name = filmJson.optString("name", activity.getString(R.string.default_unknown_content));
                film.description = filmJson.optString("plot", "");
                try {
                    film.streamUrl = apiClient.buildVodStreamUrl(filmJson.getInt("stream_id"), filmJson.optString("container_extension", ""));
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Warning: could not build VOD stream URL for item " + i, e);
                    film.streamUrl = "";
                }
                film.imageUrl = filmJson.optString("stream_icon", "");
                film.rating = filmJson.optString("rating", "0");
                film.setCategoryId(categoryId);

                // Fall back to last_modified when the added date is missing
                int addedAt = DateUtils.toUnixSeconds(filmJson.optString("added", ""));
                // A 0 result for the added date makes last_modified be tried; 0 from both is
                // stored as it is.
                if (addedAt == 0) {
                    addedAt = DateUtils.toUnixSeconds(filmJson.optString("last_modified", ""));
                }
                film.dateAjout = addedAt;
                film.extension = filmJson.optString("container_extension", "");
                film.groupOrder = (group != null) ? group.getOrder() : 9999;

                try {
                    // An empty id leaves tmdbId unchanged, and any error here is ignored without
                    // dropping the film.
                    String tmdb = AppUtils.resolveTmdbId(filmJson);
                    if (!tmdb.isEmpty()) film.tmdbId = tmdb;
                } catch (Exception e) { /* Skip */ }

                try {
                    // movie_data is optional; its fields are copied with empty defaults, and a
                    // year that is not a number leaves releaseYear unset while the film is kept.
                    if (filmJson.has("movie_data")) {
                        JSONObject movieData = filmJson.getJSONObject("movie_data");
                        film.cast = movieData.optString("cast", "");
                        film.director = movieData.optString("director", "");
                        film.genre = movieData.optString("genre", "");
                        film.dateSortie = movieData.optString("releasedate", "");
                        film.duree = movieData.optString("duration", "");
                        film.trailerUrl = movieData.optString("youtube_trailer", "");
                        film.backdropUrl = movieData.optString("backdrop_path", "");
                        try {
                            String year = movieData.optString("year", "");
                            if (!year.isEmpty()) {
                                film.releaseYear = Integer.parseInt(year);
                            }
                        } catch (NumberFormatException e) { /* Skip */ }
                    }
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Warning: could not parse movie_data for film " + i, e);
                }

                // The film is queued before its hash is computed, so a hash failure still stores
                // the film, only without a change-detection row.
                batch.add(film);

                // Calculate hash for change detection
                try {
                    String hash = AppUtils.buildFilmInfoKey(AppUtils.resolveTmdbId(filmJson), filmJson);
                    ContentHashEntity contentHash = new ContentHashEntity();
                    contentHash.contentType = "film";
                    contentHash.contentId = film.id;
                    contentHash.userId = userId;
                    contentHash.playlistId = playlistId;
                    contentHash.hash = hash;
                    contentHash.lastChecked = new Date();
                    hashBatch.add(contentHash);
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Warning: could not calculate hash for film " + i, e);
                }
            } catch (Exception e) {
                errorCount++;
                android.util.Log.w("LoadM3UTask", "Film VOD item " + i + " skipped due to error", e);
            }

            // Batch insert when the batch is full or on the last item
            if (batch.size() >= activity.delayMs || i == length - 1) {
                // A batch is written when it reaches delayMs items or at the last index; with
                // delayMs 800 and 2000 items and no skips, writes happen at indexes 799 and 1599,
                // then at 1999 with the remaining 400.
                try {
                    // insertFilmsAndHashes writes films and hashes together; on failure the films
                    // are retried one by one and counted individually, while this batch's hashes
                    // are not retried.
                    AppIntroActivity.insertFilmsAndHashes(activity, batch, hashBatch);
                    filmCount += batch.size();
                } catch (Exception e) {
                    android.util.Log.e("LoadM3UTask", "Error inserting films batch", e);
                    for (FilmEntity film : batch) {
                        try {
                            filmDao.insert(film);
                            filmCount++;
                        } catch (Exception ex) {
                            errorCount++;
                            android.util.Log.w("LoadM3UTask", "Individual film insert failed: " + film.name, ex);
                        }
                    }
                }
                batch.clear();
                hashBatch.clear();

                // Suggest GC when memory use is high
                if (i % (activity.delayMs * 5) == 0) {
                    // Checked only when a batch is written: a GC is suggested when i is a multiple
                    // of five batch sizes (4000 for delayMs 800) and used heap is above 70% of the
                    // maximum.
                    Runtime runtime = Runtime.getRuntime();
                    long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                    if (usedMemory > runtime.maxMemory() * 0.7) {
                        System.gc();
                        android.util.Log.d("LoadM3UTask", "Memory cleanup: " + usedMemory / 1024L / 1024L + "MB used");
                    }
                }
            }

            // The UI is updated every 1000 items and at the end; ProgressNotifyTask receives the
            // count done (i + 1), the total and kind 2 here, where series use 1 and live channels
            // 0.
            if (i % 1000 == 0 || i == length - 1) {
                activity.runOnUiThread(new ProgressNotifyTask(this, i + 1, length, i, 2));
            }
        }

        // Reached only when the final item was skipped, since a completed last index already wrote
        // and cleared the batch; flushFilms adds to filmCount only what it writes.
        if (!batch.isEmpty() && !cancelled) {
            flushFilms(batch, hashBatch);
        }

        // Log processing summary with error count
        if (errorCount > 0) {
            android.util.Log.i("LoadM3UTask", "VOD processing completed with " + errorCount +
                             " errors out of " + length + " items");
        }
    }

    /**
     * Parses a single serie from JSON and adds it and its content hash to the batches.
     *
     * @param serieJson JSON object for the serie
     * @param groupMap HashMap cache for groups
     * @param index Index in the JSON array (for error logging)
     * @param seriesBatch Output: serie entity to add
     * @param hashBatch Output: content hash to add
     * @return true if serie was successfully parsed and added, false otherwise
     */
    public final boolean parseSerie(JSONObject serieJson, HashMap<String, GroupEntity> groupMap,
                                int index, java.util.ArrayList<SerieEntity> seriesBatch,
                                java.util.ArrayList<ContentHashEntity> hashBatch) {
        try {
            // Required fields mirror the film path: series_id and name. A false return makes the
            // caller count an error.
            if (!serieJson.has("series_id") || !serieJson.has("name")) {
                logSerieSkip("missing required fields", null, index);
                return false;
            }

            int seriesId;
            try {
                seriesId = serieJson.getInt("series_id");
            } catch (Exception e) {
                logSerieSkip("invalid series_id", e, index);
                return false;
            }

            String categoryId = serieJson.optString("category_id", "");
            GroupEntity group = resolveGroup(categoryId, "SERIE", groupMap);
            if (group == null) {
                group = getOrCreateDefaultGroup(playlistId, "SERIE");
            }

            SerieEntity serie = new SerieEntity();
            // Values go first into the fields set in this block; the block further down copies
            // them into the fields the insert binds, reading from these, so the two blocks must
            // change together.
            serie.localId = seriesId;
            serie.createdAt = userId;
            serie.updatedAt = playlistId;
            serie.lastWatched = group != null ? Long.valueOf(group.getId()) : null;
            serie.name = serieJson.optString("name", activity.getString(R.string.default_unknown_content));
            serie.providerId = serieJson.optString("plot", "");
            serie.group = serieJson.optString("cover", "");
            serie.plot = categoryId;
            serie.url = serieJson.optString("rating", "0");
            serie.country = serieJson.optString("releaseDate", "");
            serie.tags = serieJson.optString("cast", "");
            serie.language = serieJson.optString("director", "");
            serie.network = serieJson.optString("genre", "");
            serie.director = serieJson.optString("youtube_trailer", "");

            // Fall back to the added date when last_modified is missing
            int timestamp = DateUtils.toUnixSeconds(serieJson.optString("last_modified", ""));
            // Unlike films, last_modified is tried first and added is the fallback; the result is
            // stored in rating and, below, as the add date.
            if (timestamp == 0) {
                timestamp = DateUtils.toUnixSeconds(serieJson.optString("added", ""));
            }
            serie.rating = timestamp;

            // Order 9999 is used when no group could be found or created, as in the film path.
            serie.episodeCount = (group != null) ? group.getOrder() : 9999;
            serie.backdrop = serie.name;

            try {
                String tmdb = AppUtils.resolveTmdbId(serieJson);
                if (!tmdb.isEmpty()) serie.setImdbId(tmdb);
            } catch (Exception e) { /* Skip */ }

            try {
                if (serieJson.has("backdrop_path")) {
                    // backdrop_path may be an array, whose first entry is taken, or a plain
                    // string; any other type leaves originalTitle unset.
                    Object backdropObj = serieJson.get("backdrop_path");
                    if (backdropObj instanceof JSONArray) {
                        JSONArray backdropArray = (JSONArray) backdropObj;
                        if (backdropArray.length() > 0) serie.originalTitle = backdropArray.optString(0);
                    } else if (backdropObj instanceof String) {
                        serie.originalTitle = (String) backdropObj;
                    }
                }
            } catch (Exception e) {
                logSerieWarning("could not parse backdrop_path", e, index);
            }

            try {
                // episode_run_time must be a whole number: "45" stores 45, while "45 min" is
                // logged and ignored without dropping the serie.
                String runtime = serieJson.optString("episode_run_time", "");
                if (!runtime.isEmpty()) {
                    serie.sortOrder = Integer.parseInt(runtime);
                }
            } catch (NumberFormatException e) {
                logSerieWarning("invalid episode_run_time", e, index);
            }

            // The same serie under the names the series insert (SerieDao_Impl) binds and the films screen queries.
            serie.id = seriesId;
            serie.userId = userId;
            serie.playlistId = playlistId;
            serie.groupId = serie.lastWatched;
            serie.nom = serie.name;
            serie.nomSerie = serie.backdrop;
            serie.logoUrl = serie.group;
            serie.setDescription(serie.providerId);
            serie.setNote(serie.url);
            serie.setCategoryId(categoryId);
            serie.setGroupOrder(serie.episodeCount);
            serie.groupe = group != null ? group.getOriginalName() : null;
            serie.setDateAjout(timestamp);
            serie.setBackdropUrl(serie.originalTitle);
            serie.setDateSortie(serie.country);
            serie.setActeurs(serie.tags);
            serie.setRealisateur(serie.language);
            serie.setGenres(serie.network);
            serie.setTrailerUrl(serie.director);
            seriesBatch.add(serie);

            // Add hash
            try {
                // The content hash is keyed by the series id, the same id the serie is stored
                // under.
                String tmdb = AppUtils.resolveTmdbId(serieJson);
                String hash = AppUtils.buildSeriesInfoKey(tmdb, serieJson);
                ContentHashEntity contentHash = new ContentHashEntity();
                contentHash.contentType = "serie";
                contentHash.contentId = serie.localId;
                contentHash.userId = userId;
                contentHash.playlistId = playlistId;
                contentHash.hash = hash;
                contentHash.lastChecked = new Date();
                hashBatch.add(contentHash);
            } catch (Exception e) {
                logSerieWarning("could not calculate hash", e, index);
            }

            return true;
        } catch (Exception e) {
            logSerieSkip("unexpected error", e, index);
            return false;
        }
    }

    /**
     * Processes a JSON array of series in batches.
     * For streaming, use streamSeries() instead.
     */
    public final void processSeriesJson(JSONArray seriesJson, HashMap<String, GroupEntity> groupMap) {
        if (seriesJson == null || cancelled) return;

        java.util.ArrayList<SerieEntity> seriesBatch = new java.util.ArrayList<>();
        java.util.ArrayList<ContentHashEntity> hashBatch = new java.util.ArrayList<>();
        int errorCount = 0;
        int totalItems = 0;

        int length = seriesJson.length();

        for (int i = 0; i < length && !cancelled; i++) {
            totalItems++;

            // optJSONObject yields null for entries that are not objects; they count as errors and
            // are skipped without a parse attempt.
            JSONObject serieJson = seriesJson.optJSONObject(i);
            if (serieJson == null) {
                errorCount++;
                logSerieSkip("invalid JSON object", null, i);
                continue;
            }

            if (!parseSerie(serieJson, groupMap, i, seriesBatch, hashBatch)) {
                errorCount++;
            }

            // Batch insert when batch is full
            if (seriesBatch.size() >= activity.delayMs) {
                // Full batches are written as they fill; flushSeries empties both lists, so the
                // loop keeps appending to the same objects.
                flushSeries(seriesBatch, hashBatch);
            }

            if (i % 1000 == 0 || i == length - 1) {
                activity.runOnUiThread(new ProgressNotifyTask(this, i + 1, length, i, 1));
            }
        }

        // The remainder is written even when the loop stopped because of a cancel, unlike the film
        // path, which leaves it unwritten.
        if (!seriesBatch.isEmpty()) {
            flushSeries(seriesBatch, hashBatch);
        }

        // Log processing summary with error count
        if (errorCount > 0) {
            android.util.Log.i("LoadM3UTask", "Series processing completed with " + errorCount +
                             " errors out of " + Math.max(totalItems, length) + " items");
        }
    }

    public final void processLiveChannels(JSONArray channelsJson, HashMap<String, GroupEntity> groupMap) {
        if (cancelled) return;

        java.util.ArrayList<ChaineTVEntity> batch = new java.util.ArrayList<>();
        java.util.ArrayList<ContentHashEntity> hashBatch = new java.util.ArrayList<>();
        int errorCount = 0;

        // channelsJson must not be null, since its length is read without a check.
        int length = channelsJson.length();

        for (int i = 0; i < length && !cancelled; i++) {
            try {
                JSONObject channelJson = channelsJson.getJSONObject(i);
                if (!channelJson.has("stream_id") || !channelJson.has("name")) {
                    errorCount++;
                    android.util.Log.w("LoadM3UTask", "Live channel item " + i +
                                     " skipped: missing required fields");
                    continue;
                }

                int streamId;
                try {
                    streamId = channelJson.getInt("stream_id");
                } catch (Exception e) {
                    errorCount++;
                    android.util.Log.w("LoadM3UTask", "Live channel item " + i +
                                     " skipped: invalid stream_id", e);
                    continue;
                }

                String categoryId = channelJson.optString("category_id", "");
                GroupEntity group = resolveGroup(categoryId, "LIVE", groupMap);
                if (group == null) {
                    group = getOrCreateDefaultGroup(playlistId, "LIVE");
                }

                // The channel's group title is the group's custom name when it is set and not
                // blank, otherwise the default other-group text.
                String groupTitle = (group != null && group.getCustomName() != null && !group.getCustomName().trim().isEmpty())
                                   ? group.getCustomName()
                                   : activity.getString(R.string.default_other_group);

                ChaineTVEntity channel = new ChaineTVEntity();

                channel.channelId = streamId;
                channel.playlistId = userId;
                channel.position = playlistId;
                channel.dbId = group != null ? Long.valueOf(group.getId()) : null;

                String channelName = channelJson.optString("name", activity.getString(R.string.default_unknown_content));
                // optString falls back only when the key is missing, so an empty or blank name is
                // replaced here as well.
                if (channelName == null || channelName.trim().isEmpty()) {
                    channelName = activity.getString(R.string.default_unknown_content);
                }
                channel.setName(channelName);
                try {
                    channel.tvgLogo = apiClient.buildLiveStreamUrl(streamId);
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Warning: could not build live stream URL for channel " + i, e);
                    channel.tvgLogo = "";
                }
                String logoField = channelJson.optString("stream_icon", "");
                channel.logoUrl = logoField != null ? logoField : "";
                // The first non-empty of epg_channel_id, tvg_id, the channel name and the stream
                // id becomes the tvg id; with no EPG ids and the name "News", it is "News".
                channel.setTvgId(AppUtils.firstNonEmpty(channelJson.optString("epg_channel_id", null),
                    channelJson.optString("tvg_id", null), channelName, Integer.toString(streamId)));
                channel.setStreamUrl(categoryId != null ? categoryId : "");
                channel.groupTitle = groupTitle;

                // TV archive data
                try {
                    // optInt defaults to 0, so missing archive fields mean no archive; the catch
                    // stores the same zeros.
                    int tvArchive = channelJson.optInt("tv_archive", 0);
                    int tvArchiveDuration = channelJson.optInt("tv_archive_duration", 0);
                    channel.state = tvArchive;
                    channel.sortOrder = tvArchiveDuration;
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Warning: could not parse TV archive data for channel " + i, e);
                    channel.state = 0;
                    channel.sortOrder = 0;
                }

                // Both orders follow the position in the server's list, so skipped items leave
                // gaps in the numbering.
                channel.displayOrder = i;
                channel.sourceOrder = i;
                channel.setDateAjout(0);
                channel.setGroupOrder((group != null) ? group.getOrder() : 9999);
                channel.selected = false;

                batch.add(channel);

                // Calculate hash for change detection
                try {
                    String hash = AppUtils.buildChannelKey(channelJson);
                    ContentHashEntity contentHash = new ContentHashEntity();
                    contentHash.contentType = "channel";
                    contentHash.contentId = channel.channelId;
                    contentHash.userId = userId;
                    contentHash.playlistId = playlistId;
                    contentHash.hash = hash;
                    contentHash.lastChecked = new Date();
                    hashBatch.add(contentHash);
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Warning: could not calculate hash for channel " + i, e);
                }
            } catch (Exception e) {
                errorCount++;
                android.util.Log.w("LoadM3UTask", "Live channel item " + i + " skipped due to error", e);
            }

            // Batch insert when the batch is full or on the last item
            if (batch.size() >= activity.delayMs || i == length - 1) {
                // Same batching rule as the film path. The transaction runs ListUpdateTask kind 0
                // with channels and hashes; on failure each channel is retried alone through
                // channelDao.updateOne, while the batch's hashes are not retried.
                try {
                    activity.database.runInTransaction(new ListUpdateTask(this, batch, hashBatch, 0));
                    channelCount += batch.size();
                } catch (Exception e) {
                    android.util.Log.e("LoadM3UTask", "Error inserting channels batch", e);
                    for (ChaineTVEntity channel : batch) {
                        try {
                            channelDao.updateOne(channel);
                            channelCount++;
                        } catch (Exception ex) {
                            errorCount++;
                            android.util.Log.w("LoadM3UTask", "Individual channel insert failed: " + channel.name, ex);
                        }
                    }
                }
                batch.clear();
                hashBatch.clear();

                // A GC is suggested only when a write happens at an index that is a multiple of
                // 2000, such as index 0 of a one-item list.
                if (i % 2000 == 0) {
                    System.gc();
                }
            }

            if (i % 1000 == 0 || i == length - 1) {
                activity.runOnUiThread(new ProgressNotifyTask(this, i + 1, length, i, 0));
            }
        }

        // Reached only when the last item was skipped, since a completed last index already wrote
        // and cleared the batch.
        if (!batch.isEmpty() && !cancelled) {
            try {
                activity.database.runInTransaction(new ListUpdateTask(this, batch, hashBatch, 0));
                channelCount += batch.size();
            } catch (Exception e) {
                android.util.Log.e("LoadM3UTask", "Error inserting channels batch", e);
                insertChannelsOneByOne(batch);
            }
        }

        // Log processing summary with error count
        if (errorCount > 0) {
            android.util.Log.i("LoadM3UTask", "Live channels processing completed with " + errorCount +
                             " errors out of " + length + " items");
        }
    }

    /**
     * M3U path: each channel takes its LIVE group from groupTitle, or the default group name when
     * there is none, and its order from its position among the channels that reached the batch; a
     * channel that throws is logged and skipped without using an index.
     */
    public final void processChannels(HashMap<String, GroupEntity> groupMap, List<ChaineTVEntity> channels) {
        try {
            java.util.ArrayList<ChaineTVEntity> batch = new java.util.ArrayList<>();
            int channelIndex = 0;

            for (ChaineTVEntity channel : channels) {
                if (cancelled) break;

                try {
                    String groupTitle = channel.groupTitle != null ? channel.groupTitle : activity.getString(R.string.default_group_name);
                    GroupEntity group = getOrCreateGroup(groupTitle, "LIVE", groupMap);
                    if (group != null) {
                        channel.dbId = group.getId();
                        channel.setCategoryId(group.getCategoryId());
                        channel.setGroupOrder(group.getOrder());
                    }

                    // Ordering for M3U channels
                    channel.sourceOrder = channelIndex;
                    channel.displayOrder = channelIndex;
                    // The add date is the current time in Unix seconds, taken per channel.
                    channel.setDateAjout((int) (System.currentTimeMillis() / 1000));
                    channel.selected = false;
                    batch.add(channel);
                    channelIndex++;

                    if (batch.size() >= activity.delayMs) {
                        insertChannels(batch);

                        // Progress runs from 20 to 60, spreading 40 points over the first 1000
                        // stored channels: 500 channels give 20 + 20 = 40.
                        int progress = Math.min(40, (channelCount * 40) / 1000) + 20;
                        String progressMsg = String.format(Locale.getDefault(),
                            activity.getString(R.string.text_chaines_tv_traitees), channelCount);
                        publishProgress(new PositionedLabel(progress, progressMsg));

                        // Suggest GC after large batches
                        if (channelIndex % 1000 == 0) {
                            // A GC is suggested when a batch was just written and the running
                            // index is a multiple of 1000.
                            System.gc();
                        }
                    }
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Error processing M3U channel: " + channel.name, e);
                }
            }

            // Insert remaining items if any
            if (!batch.isEmpty() && !cancelled) {
                insertChannels(batch);
            }

        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error processing M3U channels batch", e);
        }
    }

    public final M3uParseResult parseM3uUrl(String url) throws java.io.IOException {
        // A cancelled import gets a result with four empty entries, no errors and an entry count
        // of 0, so processM3u stores nothing.
        if (cancelled) {
            return new M3uParseResult(new M3uEntry(new ArrayList<>(), new ArrayList<>()), new M3uEntry(new ArrayList<>(), new ArrayList<>()), new M3uEntry(new ArrayList<>(), new ArrayList<>()), new M3uEntry(new ArrayList<>(), new ArrayList<>()), new ArrayList<>(), 0);
        }

        // Opens the URL with two 5000 ms timeouts, following redirects, with the enhanced user
        // agent turned on.
        java.net.URLConnection conn = HttpStreams.openConnectionFollowingRedirects(
            new java.net.URL(url), 5000, 5000, /* enhanceUserAgent= */ true
        );
        // The stream is unwrapped through gzip when HttpStreams decides the response is
        // compressed; the reader uses the platform default charset, which is UTF-8 on Android.
        java.io.InputStream stream = HttpStreams.wrapGzipIfNeeded(conn, conn.getInputStream());

        InputStreamReader rawReader = new InputStreamReader(stream);
        try (BufferedReader reader = new BufferedReader(rawReader)) {
            // parseStream receives the resolved user and playlist ids, so both must be set before
            // parsing; the try-with-resources closes the reader and with it the network stream.
            return M3uParsingUtils.parseStream(reader, userId, playlistId, new ConditionSupplier(this, 0), null);
        }
    }

    public final void processM3u(String url) {
        if (cancelled) return;
        try {
            M3uParseResult result;
            try {
                result = parseM3uUrl(url);
            } catch (IOException e) {
                // Only an https URL gets a second attempt over http; any other download failure,
                // like a failed second attempt, ends the import as a RuntimeException that
                // doInBackground catches.
                if (!url.startsWith("https://")) {
                    android.util.Log.e("LoadM3UTask", "M3U download failed", e);
                    throw new RuntimeException(activity.getString(R.string.error_m3u_processing) + e.getMessage(), e);
                }
                android.util.Log.d("LoadM3UTask", "HTTPS download failed, trying HTTP fallback for: " + UrlValidationUtils.maskCredentials(url));
                try {
                    result = parseM3uUrl(UrlValidationUtils.downgradeToHttp(url));
                    android.util.Log.i("LoadM3UTask", "HTTP fallback successful for M3U download");
                } catch (IOException e1) {
                    android.util.Log.e("LoadM3UTask", "Both HTTPS and HTTP download failed", e1);
                    throw new RuntimeException(activity.getString(R.string.error_m3u_processing) + e1.getMessage(), e1);
                }
            }
            // A cancel during download or parsing returns before anything is written.
            if (cancelled) return;

            // One map serves all four kinds of content; keys include the type, so a title used for
            // both live and VOD content gives two groups.
            HashMap<String, GroupEntity> groupMap = new HashMap<>();
            M3uEntry channels = (M3uEntry) result.channels;
            M3uEntry films = (M3uEntry) result.films;
            M3uEntry series = (M3uEntry) result.series;
            M3uEntry episodes = (M3uEntry) result.episodes;
            // Written in a fixed order: channels, films, series, episodes; an empty list is
            // skipped.
            if (!((List) channels.items).isEmpty()) {
                processChannels(groupMap, (List<ChaineTVEntity>) channels.items);
            }
            if (!((List) films.items).isEmpty()) {
                processFilms(groupMap, (List<FilmEntity>) films.items);
            }
            if (!((List) series.items).isEmpty()) {
                processSeries(groupMap, (List<SerieEntity>) series.items);
            }
            if (!((List) episodes.items).isEmpty()) {
                processEpisodes((List<EpisodeEntity>) episodes.items);
            }

            // The success rate is parsed entries over all entries read: 900 of 1000 logs 90.0%,
            // and 0 entries logs 0.0% instead of dividing by zero.
            int parsedCount = channels.count + films.count + series.count + episodes.count;
            hasContent = parsedCount > 0;
            int totalEntries = result.entryCount;
            android.util.Log.i("LoadM3UTask", String.format(
                "M3U processing completed: %d channels, %d films, %d series, %d episodes, %.1f%% success rate",
                channels.count, films.count, series.count, episodes.count,
                (totalEntries > 0 ? (double) parsedCount / totalEntries : 0.0) * 100.0));
            if (!((List) result.errors).isEmpty()) {
                android.util.Log.w("LoadM3UTask", "M3U parsing had " + ((List) result.errors).size() + " errors");
            }
        } catch (Exception e) {
            // Every failure, including the download errors above, leaves as a RuntimeException,
            // which doInBackground reports as a loading error.
            android.util.Log.e("LoadM3UTask", "Error processing M3U", e);
            throw new RuntimeException(activity.getString(R.string.error_m3u_processing) + e.getMessage(), e);
        }
    }

    /**
     * Caches by title and type rather than by category id. A new group's category id is "m3u_"
     * plus the lowercase title with spaces turned into underscores, e.g. "Sports HD" gives
     * "m3u_sports_hd", and its order is the number of groups cached so far.
     */
    public final GroupEntity getOrCreateGroup(String title, String type, HashMap<String, GroupEntity> groupMap) {
        String key = groupKey(title, type);
        GroupEntity group = groupMap.get(key);
        if (group == null) {
            try {
                group = groupDao.findByOriginalName(playlistId, title, type);
                if (group == null) {
                    group = new GroupEntity();
                    group.setPlaylistId(playlistId);
                    group.setCategoryId("m3u_" + title.toLowerCase().replace(" ", "_"));
                    group.setOriginalName(title);
                    group.setCustomName(title);
                    group.setOrder(groupMap.size());
                    group.setVisible(true);
                    group.setAddedOn(new Date());
                    group.setType(type);
                    group.userId = userId;

                    long groupId = groupDao.insertGroup(group);
                    // -1 means the insert did not happen, so the row is read back by name; a null
                    // from that read leaves the group uncached and returns null.
                    if (groupId != -1) {
                        group.setId(groupId);
                    } else {
                        group = groupDao.findByOriginalName(playlistId, title, type);
                    }
                }
                if (group != null) {
                    groupMap.put(key, group);
                }
            } catch (Exception e) {
                // Any error falls back to the default group of the same type, which may itself be
                // null.
                android.util.Log.w("LoadM3UTask", "Error creating group: " + title, e);
                group = getOrCreateDefaultGroup(playlistId, type);
            }
        }
        return group;
    }

    /**
     * Finds or creates the playlist's catch-all group for a type, named with default_other_group,
     * with category id "default_" plus the lowercase type (e.g. "default_live") and order 9999.
     * Returns null on any error, which callers store as a missing group.
     */
    public final GroupEntity getOrCreateDefaultGroup(long playlistId, String type) {
        GroupDao localGroupDao = groupDao;
        String defaultGroupName = activity.getString(R.string.default_other_group);

        try {
            GroupEntity group = localGroupDao.findByOriginalName(playlistId, defaultGroupName, type);

            if (group == null) {
                group = new GroupEntity();
                group.setPlaylistId(playlistId);
                group.setOriginalName(defaultGroupName);
                group.setCustomName(defaultGroupName);
                group.setCategoryId("default_" + type.toLowerCase());
                group.setOrder(9999);
                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType(type);
                group.userId = userId;
                group.setAccentColor("");

                long groupId = localGroupDao.insertGroup(group);

                if (groupId != -1) {
                    group.setId(groupId);
                } else {
                    group = localGroupDao.findByOriginalName(playlistId, defaultGroupName, type);
                }
            } else if (group.accentColor == null) {
                // An existing default group with a null accent color is fixed and saved; a failed
                // save still returns the group.
                group.setAccentColor("");
                try {
                    localGroupDao.updateGroup(group);
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Unable to persist default group accent color fallback", e);
                }
            }

            return group;
        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error finding/creating default group", e);
            return null;
        }
    }

    // Saves films together with their content hashes, falling back to individual inserts
    public final void flushFilms(java.util.ArrayList<FilmEntity> batch, java.util.ArrayList<ContentHashEntity> hashBatch) {
        // Same contract as flushSeries: both caller lists are copied and emptied first, an empty
        // film list just drops leftover hashes, on failure films and hashes are retried one by
        // one, and only written films are added to filmCount.
        if (batch.isEmpty()) {
            hashBatch.clear();
            return;
        }
        java.util.ArrayList<FilmEntity> items = new java.util.ArrayList<>(batch);
        java.util.ArrayList<ContentHashEntity> hashes = new java.util.ArrayList<>(hashBatch);
        batch.clear();
        hashBatch.clear();
        int inserted = 0;
        try {
            AppIntroActivity.insertFilmsAndHashes(activity, items, hashes);
            inserted = items.size();
        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error inserting films batch", e);
            for (FilmEntity f : items) {
                try {
                    filmDao.insert(f);
                    inserted++;
                } catch (Exception ex) {
                    android.util.Log.w("LoadM3UTask", "Individual film insert failed: " + f.name, ex);
                }
            }
            for (ContentHashEntity ch : hashes) {
                try { contentHashDao.insertHash(ch); } catch (Exception ex) { android.util.Log.w("LoadM3UTask", "Film hash insert failed for id=" + ch.contentId, ex); }
            }
        }
        filmCount += inserted;
    }

    public final void insertFilms(java.util.ArrayList<FilmEntity> films) {
        final int maxRetries = 3;
        // Up to three attempts while not cancelled. A locked database waits 100 ms, then 200 ms,
        // before trying again, and the third lock failure falls back to single inserts; any other
        // error goes straight to single inserts. A cancel before success ends the loop and the
        // list is cleared unwritten.
        for (int retry = 0; retry < maxRetries && !cancelled; retry++) {
            try {
                filmDao.insertAll(films);
                filmCount += films.size();
                films.clear();
                return;
            } catch (android.database.sqlite.SQLiteDatabaseLockedException e) {
                android.util.Log.w("LoadM3UTask", "Database locked during films insert, retry " + (retry + 1) + "/" + maxRetries);
                if (retry < maxRetries - 1) {
                    try {
                        Thread.sleep((retry + 1) * 100); // Linear backoff
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    // Last resort: individual inserts
                    android.util.Log.e("LoadM3UTask", "Failed to insert films batch after retries, trying individual inserts", e);
                    insertFilmsOneByOne(films);
                }
            } catch (Exception e) {
                android.util.Log.e("LoadM3UTask", "Error inserting films batch", e);
                // Fallback to individual inserts
                insertFilmsOneByOne(films);
                break;
            }
        }
        films.clear(); // Always clear the list
    }

    /**
     * Each film that inserts adds one to filmCount; failures are logged and skipped.
     */
    public final void insertFilmsOneByOne(java.util.ArrayList<FilmEntity> films) {
        for (FilmEntity film : films) {
            try {
                filmDao.insert(film);
                filmCount++;
            } catch (Exception e) {
                android.util.Log.w("LoadM3UTask", "Individual film insert failed: " + film.name, e);
            }
        }
    }

    /**
     * Same retry scheme as insertFilms: waits of 100 and 200 ms on a locked database, single
     * inserts after the third lock failure or any other error, and the list is emptied on every
     * path.
     */
    public final void insertSeries(java.util.ArrayList<SerieEntity> series) {
        final int maxRetries = 3;
        for (int retry = 0; retry < maxRetries && !cancelled; retry++) {
            try {
                serieDao.insertAll(series);
                serieCount += series.size();
                series.clear();
                return;
            } catch (android.database.sqlite.SQLiteDatabaseLockedException e) {
                android.util.Log.w("LoadM3UTask", "Database locked during series insert, retry " + (retry + 1) + "/" + maxRetries);
                if (retry < maxRetries - 1) {
                    try {
                        Thread.sleep((retry + 1) * 100); // Linear backoff
                        continue;
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    // Last resort: individual inserts
                    android.util.Log.e("LoadM3UTask", "Failed to insert series batch after retries, trying individual inserts", e);
                    insertSeriesOneByOne(series);
                }
            } catch (Exception e) {
                android.util.Log.e("LoadM3UTask", "Error inserting series batch", e);
                // Fallback to individual inserts
                insertSeriesOneByOne(series);
                break;
            }
        }
        series.clear(); // Always clear the list
    }

    public final void insertSeriesOneByOne(java.util.ArrayList<SerieEntity> series) {
        for (SerieEntity serie : series) {
            try {
                serieDao.insertSerie(serie);
                serieCount++;
            } catch (Exception e) {
                android.util.Log.w("LoadM3UTask", "Individual serie insert failed: " + serie.name, e);
            }
        }
    }

    /**
     * Same retry scheme as insertFilms, with channelCount as the counter and
     * insertChannelsOneByOne as the fallback.
     */
    public final void insertChannels(java.util.ArrayList<ChaineTVEntity> channels) {
        final int maxRetries = 3;
        for (int retry = 0; retry < maxRetries && !cancelled; retry++) {
            try {
                channelDao.insertAll(channels);
                channelCount += channels.size();
                channels.clear();
                return;
            } catch (android.database.sqlite.SQLiteDatabaseLockedException e) {
                android.util.Log.w("LoadM3UTask", "Database locked during channels insert, retry " + (retry + 1) + "/" + maxRetries);
                if (retry < maxRetries - 1) {
                    try {
                        Thread.sleep((retry + 1) * 100); // Linear backoff
                        continue;
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    // Last resort: individual inserts
                    android.util.Log.e("LoadM3UTask", "Failed to insert channels batch after retries, trying individual inserts", e);
                    insertChannelsOneByOne(channels);
                }
            } catch (Exception e) {
                android.util.Log.e("LoadM3UTask", "Error inserting channels batch", e);
                // Fallback to individual inserts
                insertChannelsOneByOne(channels);
                break;
            }
        }
        channels.clear(); // Always clear the list
    }

    /**
     * The single-row fallback goes through channelDao.updateOne; each success adds one to
     * channelCount.
     */
    public final void insertChannelsOneByOne(java.util.ArrayList<ChaineTVEntity> channels) {
        for (ChaineTVEntity channel : channels) {
            try {
                channelDao.updateOne(channel);
                channelCount++;
            } catch (Exception e) {
                android.util.Log.w("LoadM3UTask", "Individual channel insert failed: " + channel.name, e);
            }
        }
    }

    public final void insertEpisodes(java.util.ArrayList<EpisodeEntity> episodes) {
        // An empty list returns without opening the database.
        if (episodes.isEmpty()) return;
        try {
            // Uses the AppDatabase singleton from the application context rather than the
            // activity's database field.
            AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
            db.episodeDao().insertAll(episodes);

            // Notify once per series touched by this batch
            if (userId != -1 && playlistId != -1) {
                // After writing, progress restore runs once per distinct non-empty episode name
                // and only when both ids are known; ten episodes sharing one name trigger a single
                // restore.
                HashSet<String> seriesNames = new HashSet<>();
                for (EpisodeEntity e : episodes) {
                    if (e != null && !e.getName().isEmpty()) {
                        seriesNames.add(e.getName());
                    }
                }
                for (String s : seriesNames) {
                    app.history.EpisodeProgressRestorer.restore(activity.getApplicationContext(), userId, playlistId, s);
                }
            }

            episodes.clear();
        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error inserting episodes batch", e);
            // Cleared on failure too, so the caller's next batch starts empty and the failed
            // episodes are dropped.
            episodes.clear();
        }
    }

    public final void processEpisodes(List<EpisodeEntity> episodes) {
        try {
            java.util.ArrayList<EpisodeEntity> batch = new java.util.ArrayList<>();
            int episodeIndex = 0;

            for (EpisodeEntity episode : episodes) {
                if (cancelled) break;

                try {
                    batch.add(episode);
                    episodeIndex++;

                    if (batch.size() >= activity.delayMs) {
                        insertEpisodes(batch);

                        // Progress
                        int progress = Math.min(10, (episodeIndex * 10) / 100) + 85;
                        // Progress runs from 85 to 95 by the number of episodes seen, reaching 95
                        // at 100 episodes; 50 episodes give 5 + 85 = 90.
                        String progressMsg = String.format(Locale.getDefault(),
                            activity.getString(R.string.text_episodes_traites), episodeIndex);
                        publishProgress(new PositionedLabel(progress, progressMsg));
                    }
                } catch (Exception e) {
                    android.util.Log.w("LoadM3UTask", "Error processing M3U episode: " + episode.getFilePath(), e);
                }
            }

            // Insert remaining items if any
            if (!batch.isEmpty() && !cancelled) {
                insertEpisodes(batch);
            }

            android.util.Log.i("LoadM3UTask", "M3U episodes processing completed: " + episodeIndex + " episodes processed");

        } catch (Exception e) {
            android.util.Log.e("LoadM3UTask", "Error processing M3U episodes batch", e);
        }
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        // Set after super.onCancelled so the worker loops stop at their next check; the API client
        // is shut down only when a credential import created one.
        cancelled = true;
        if (apiClient != null) {
            apiClient.shutdown();
        }
        // Stop the import foreground service
        Context context = activity;
        Intent intent = new Intent(context, PlaylistImportForegroundService.class);
        intent.setAction("com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND");
        context.startService(intent);
        // Calls onFinished directly with false, because AsyncTask does not call onPostExecute for
        // a cancelled task.
        onFinished(false);
    }


    // ---- leaf-epg: the end of an import that did not fail (ActionRunnable kind 20, UI thread)

    /**
     * A finished import, or a cancelled one that stored content, whose playlist is in the database
     * shows the playlist's name dialog; either of its buttons goes on to scheduleFirstUserSetup,
     * whose PlaylistImportRunnable indexes the playlist, then returns an added playlist or a new
     * profile's to the screen that asked for it, or shows a new user the content summary before
     * the next screen. A cancelled import with nothing stored keeps the intro open.
     */
    public final void notifyFinished(PlaylistEntity playlist, Boolean success, boolean wasErrorReset) {
        // Returns quietly when the activity is finishing or destroyed, since the dialog and toast
        // below need a live window.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Log.d("LoadM3UTask", "notifyFinished success=" + success + " cancelled=" + cancelled
                + " playlist=" + (playlist != null) + " errorReset=" + wasErrorReset);
        // Boolean.TRUE.equals reads a null success as not successful, so only an explicit true or
        // a cancel with stored content reaches the dialog.
        if ((Boolean.TRUE.equals(success) || (cancelled && hasContent)) && playlist != null) {
            activity.showRenamePlaylistDialog(playlist, true, false, false);
        } else {
            AppUtils.makeToast(activity, R.string.btn_chargement_annule, 0).show();
        }
    }
}
