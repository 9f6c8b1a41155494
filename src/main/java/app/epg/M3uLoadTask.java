/*
 * Imports one playlist into the app database on a background AsyncTask and reports progress and
 * the outcome on the loading screen. loadPlaylist resolves the target user and playlist ids and
 * validates either an M3U URL or an account login (type "id"). It then creates the user and
 * playlist rows when needed and imports the content: for an account, categories and then films,
 * series and channels are fetched from the API client in batches; for an M3U file, the file is
 * parsed line by line. Progress travels through publishProgress as LoadingStatus values, and
 * failures come back as a false result with statusMessage, where an "AUTH_ERROR:" prefix marks a
 * rejected login or URL. The ids, the volatile cancelled flag and the running counts are shared
 * between the worker and the UI callbacks, which use them to pick the next step.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.M3ULoadingActivity;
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

import app.analytics.DialogShowListener;
import app.api.IptvApi;
import app.api.ProxyAuthException;
import app.dispatch2.DispatchRunnable;
import app.logging.DebugLogger;
import app.session.SessionManager;
import text.StringFormatter;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.UrlValidationUtils;
import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import androidx.appcompat.app.AppCompatDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Raw AsyncTask: doInBackground takes PlaylistInfo items, publishProgress carries LoadingStatus
 * arrays and the result is a Boolean; the callbacks cast these back, so any other types passed in
 * fail at those casts.
 */
public final class M3uLoadTask extends AsyncTask {

    /**
     * Idle value 0; in this class its only use is as the starting value of epgCount.
     */
    public static final int STATUS_IDLE = 0;

    /**
     * hostActivity is the ctx argument cast to M3ULoadingActivity, and loadingActivity is the
     * activity argument; hostActivity serves views, the intent, the window and the UI thread, and
     * loadingActivity serves strings and the URL validation and download helpers.
     */
    public final M3ULoadingActivity hostActivity;
    public final SessionManager sessionManager;
    public final M3ULoadingActivity loadingActivity;
    /**
     * Runs the PlaylistLoadTask follow-up that onPostExecute queues after a load that produced a
     * playlist.
     */
    public final ExecutorService executor;

    /**
     * The DAOs below are all taken from this database once in the constructor and are used from
     * the worker thread.
     */
    public final AppDatabase database;
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final GroupDao groupDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    public final ChaineTVDao channelDao;
    public final EPGDao epgDao;
    public final ContentHashDao contentHashDao;

    /**
     * Stays -1 until loadPlaylist takes the active playlist id or the id of a newly inserted row;
     * onPostExecute and the cleanup in loadPlaylist treat -1 as no playlist.
     */
    public long playlistId;
    /**
     * Owner of the playlist and of every group, film, serie, channel and hash row written here; it
     * stays -1 until it is set from the target user, the session or a user insert.
     */
    public long userId;
    /**
     * Starts as a resource string and then holds the entered playlist name, which prefills the
     * rename dialog; on a rejected login or URL it becomes "AUTH_ERROR:" plus the detail, the
     * marker that onPostExecute tests.
     */
    public String statusMessage;
    /**
     * True when this task inserted a profile, or fell back to an existing one, because the session
     * had none. It makes the new pair the active session, triggers the session cleanup on failure
     * and selects the first-launch route in onPostExecute.
     */
    public boolean userCreated;
    /**
     * Written on the UI thread by onCancelled and on the worker when the latch wait is
     * interrupted; the worker reads it between phases and on each item. It is volatile so the
     * worker sees the write without other synchronisation.
     */
    public volatile boolean cancelled;
    public final Context context;
    /**
     * channelCount, filmCount and serieCount grow by the size of each batch actually written, so
     * after a cancel they tell how much content is stored.
     */
    public int channelCount;
    public final ProgressBar progressBar;
    /**
     * Has a count of one: the account path parks the worker on it after posting
     * ModalActionRunnable kind 3, and the worker resumes after a single countDown.
     */
    public final CountDownLatch readyLatch;
    public int filmCount;
    /**
     * Created only on the account ("id") path and null for an M3U import, which is why onCancelled
     * checks it before calling shutdown.
     */
    public IptvApi xtreamClient;
    public int serieCount;
    /**
     * Final and set to STATUS_IDLE, so the EPG figure in the summary messages and in the
     * hasContent test is 0 here.
     */
    public final int epgCount;
    public final TextView statusText;

    public M3uLoadTask(M3ULoadingActivity activity,
                              AppDatabase db,
                              SessionManager session,
                              ProgressBar bar,
                              TextView txtStatus,
                              Context ctx,
                              ExecutorService ex) {
        super();
        this.cancelled = false;
        this.readyLatch = new CountDownLatch(1);
        this.loadingActivity = activity;
        this.filmCount = 0;
        this.serieCount = 0;
        this.channelCount = 0;
        this.epgCount = STATUS_IDLE;
        this.userId = -1L;
        this.playlistId = -1L;
        // Shown until loadPlaylist replaces it with the entered playlist name.
        this.statusMessage = activity.getString(R.string.text_nouvelle_playlist);
        this.userCreated = false;
        this.database = db;
        this.sessionManager = session;
        this.progressBar = bar;
        this.statusText = txtStatus;
        this.context = ctx;
        // Throws ClassCastException unless ctx is an M3ULoadingActivity, so the context passed in
        // must be the loading activity itself.
        M3ULoadingActivity activity2 = (M3ULoadingActivity) ctx;
        this.hostActivity = activity2;
        this.executor = ex;
        this.userDao = db.userDao();
        this.playlistDao = db.playlistDao();
        this.groupDao = db.groupDao();
        this.filmDao = db.filmDao();
        this.serieDao = db.serieDao();
        this.channelDao = db.chaineTVDao();
        this.epgDao = db.epgDao();
        this.contentHashDao = db.contentHashDao();
    }

    /**
     * Builds the groupMap key from a category id and a content type. The type is trimmed and
     * upper-cased with Locale.US, the id is trimmed, and nulls become empty; the two are then
     * passed with "|" to StringFormatter.join. For example, (" 12 ", "live") uses "LIVE" and "12",
     * so a put with "LIVE" and a get with "live" build the same key.
     */
    public static String buildGroupKey(String categoryId, String type) {
        String safeId = categoryId != null ? categoryId.trim() : "";
        String safeType = type != null ? type.trim().toUpperCase(Locale.US) : "";
        return StringFormatter.join(safeType, "|", safeId);
    }

    /**
     * Decides whether url points at an M3U playlist, first by its text and then over the network
     * with a HEAD request and a GET of the first lines. Each connect and read may wait up to 5
     * seconds, and Android forbids network I/O on the main thread, so this runs on the worker from
     * loadPlaylist.
     */
    public static boolean isM3uUrl(String url) {
        // A null or blank URL is rejected without any connection.
        if (url == null || url.trim().isEmpty()) {
            return false;
        }

        String lowerUrl = url.toLowerCase();
        if (lowerUrl.endsWith(".m3u") || lowerUrl.contains(".m3u?") || lowerUrl.contains(".m3u8")) {
            return true;
        }

        try {
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

            // Reading the content type sends the HEAD request; any of the four playlist MIME
            // types, in any letter case, accepts the URL.
            String contentType = connection.getContentType();
            if (contentType != null) {
                String lowerContentType = contentType.toLowerCase();
                if (lowerContentType.contains("video/x-mpegurl") ||
                        lowerContentType.contains("application/x-mpegurl") ||
                        lowerContentType.contains("audio/x-mpegurl") ||
                        lowerContentType.contains("application/vnd.apple.mpegurl")) {
                    connection.disconnect();
                    return true;
                }
            }

            // When HEAD gives no playlist type, a second connection with GET inspects the body
            // instead.
            connection.disconnect();

            // No playlist content type: look for M3U markers in the first lines of the body
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String firstLine;
                // At most ten lines are read. A trimmed line starting with #EXTM3U, #EXTINF: or
                // #EXT-X- accepts the URL, while an earlier end of stream or ten lines without a
                // match reject it.
                for (int i = 0; i < 10; i++) {
                    firstLine = reader.readLine();
                    if (firstLine == null) break;

                    firstLine = firstLine.trim();
                    if (firstLine.startsWith("#EXTM3U") || firstLine.startsWith("#EXTINF:") || firstLine.startsWith("#EXT-X-")) {
                        connection.disconnect();
                        return true;
                    }
                }
            }

            connection.disconnect();
            return false;
        } catch (Exception e) {
            Log.w("LoadM3UTask", "Erreur lors de la vérification du type de fichier M3U: " + e.getMessage());
            return lowerUrl.contains("m3u") || lowerUrl.contains("playlist");
        }
    }

    /**
     * An execute() call with no argument reaches loadPlaylist with an empty array, which returns
     * false; an element that is not a PlaylistInfo makes copyOf throw ArrayStoreException.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        // execute(info) on the raw AsyncTask hands in an Object[], so the items are copied over.
        return loadPlaylist(java.util.Arrays.copyOf(params, params.length, PlaylistInfo[].class));
    }

    public static ChaineTVEntity parseExtInfLine(String str) {
        try {
            ChaineTVEntity chaineTVEntity = new ChaineTVEntity();

            // The name is everything after the last comma, so a title that contains commas keeps
            // only its last part. A line ending in a comma, or with no comma at all, yields null.
            int lastComma = str.lastIndexOf(',');
            if (lastComma != -1 && lastComma < str.length() - 1) {
                String name = str.substring(lastComma + 1).trim();
                chaineTVEntity.setName(name);

                // Attribute names are word characters with at most one hyphenated part, such as
                // tvg-id or group-title; values are double-quoted, single-quoted, or run up to the
                // next space or comma. The pattern also scans the name part, so key=value text
                // inside a title is matched too, but only the three keys below are used.
                String regex = "(\\w+(?:-\\w+)?)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s,]+))";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(str);

                String tvgId = null;

                // When an attribute occurs twice, the later value wins.
                while (matcher.find()) {
                    String attrName = matcher.group(1);
                    String attrValue = matcher.group(2) != null ? matcher.group(2) :
                            matcher.group(3) != null ? matcher.group(3) :
                                    matcher.group(4);

                    switch (attrName) {
                        case "tvg-id":
                            tvgId = attrValue;
                            break;

                        case "tvg-logo":
                            chaineTVEntity.setLogoUrl(attrValue);
                            break;

                        case "group-title":
                            chaineTVEntity.groupTitle = attrValue;
                            break;
                    }
                }

                // Candidates in order: the tvg-id attribute, then the channel name; the null slots
                // are passed as given.
                String finalTvgId = AppUtils.firstNonEmpty(tvgId, null, chaineTVEntity.name, null);
                chaineTVEntity.setTvgId(finalTvgId);

                return chaineTVEntity;
            }

            return null;
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Erreur lors du parsing de la ligne EXTINF: ".concat(str), e);
            return null;
        }
    }

    /**
     * Main worker routine; only the first PlaylistInfo is used. It resolves the user and playlist
     * ids, validates the source before any row is written, creates the user and playlist rows when
     * needed and imports the content, then returns true; every failure returns false with
     * statusMessage set. The order matters: validation comes before insertion, so a bad login
     * leaves no playlist row, and groups are stored before the items that refer to them.
     */
    public final Boolean loadPlaylist(PlaylistInfo... playlistInfoArr) {
        if (playlistInfoArr.length == 0) {
            return Boolean.valueOf(false);
        }
        PlaylistInfo playlistInfo = playlistInfoArr[0];
        DebugLogger.log(new StringBuilder("doInBackground - playlistInfo.targetUserId: ").append(playlistInfo.targetUserId)
                .append(", playlistInfo.name: ").append(playlistInfo.name).append(", type: "), playlistInfo.type, "LoadM3UTask");
        this.statusMessage = playlistInfo.name;
        String url = playlistInfo.url;
        // True when no target user was given and the session lacks an active user or an active
        // playlist, for example on first launch when both are -1.
        boolean sessionIncomplete = playlistInfo.targetUserId == -1
                && (this.sessionManager.getActiveUserId() == -1 || this.sessionManager.getActivePlaylistId() == -1);
        // An explicit target user wins; otherwise the session's active user is used, which may
        // still be -1.
        this.userId = playlistInfo.targetUserId != -1 ? playlistInfo.targetUserId : this.sessionManager.getActiveUserId();
        boolean shouldCreateNewPlaylistEntry = false;
        try {
            if (playlistInfo.targetUserId == -1) {
                this.userId = this.sessionManager.getActiveUserId();
            }
            // Reload of the active playlist: the existing playlist id is reused and no new
            // playlist row is made. Without an active id, the IOException below ends the load with
            // false.
            boolean loadForActivePlaylist = this.hostActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
            if (loadForActivePlaylist) {
                this.playlistId = this.sessionManager.getActivePlaylistId();
                if (this.playlistId == -1) {
                    throw new IOException(loadingActivity.getString(R.string.error_id_de_playlist_active_manquant_pour_le_rechargemen));
                }
            } else {
                // A new playlist row is made when adding to a chosen profile or when the session
                // is incomplete. With no target user and a complete session this stays false, and
                // the check after validation throws.
                shouldCreateNewPlaylistEntry = playlistInfo.targetUserId != -1 || sessionIncomplete;
            }

            // Progress starts at 2 percent before any network work.
            publishProgress(new LoadingStatus[]{new LoadingStatus(2, this.context.getString(R.string.ui_chargement_de_la_playlist))});
            // Source validation: nothing is written to the database before this switch, so a
            // failure here leaves no row behind.
            switch (playlistInfo.type) {
                case "M3U":
                    publishProgress(new LoadingStatus[]{new LoadingStatus(5, this.context.getString(R.string.ui_validation_url_m3u))});
                    try {
                        // validateUrl may return a URL other than the one entered, and the
                        // returned value is the one stored and downloaded.
                        url = M3ULoadingActivity.validateUrl(this.loadingActivity, playlistInfo.url);
                        Log.d("LoadM3UTask", "URL M3U validée avec succès: ".concat(url));
                        // On success the break leaves the switch; the catches below return false
                        // themselves, so control never falls into the "id" case.
                        break;
                    } catch (DetailedException e) {
                        Log.e("LoadM3UTask", "Échec de validation URL M3U: " + e.message);
                        // The "AUTH_ERROR:" prefix makes onPostExecute show this detail, hide the
                        // modal and re-enable the load button instead of navigating.
                        this.statusMessage = "AUTH_ERROR:" + e.message;
                        return Boolean.valueOf(false);
                    } catch (Exception e2) {
                        Log.e("LoadM3UTask", "Erreur inattendue lors de la validation M3U", e2);
                        this.statusMessage = "AUTH_ERROR:" + context.getString(R.string.text_erreur_technique_lors_de_la_validation, e2.getMessage());
                        return Boolean.valueOf(false);
                    }
                case "id":
                    publishProgress(new LoadingStatus[]{new LoadingStatus(5, this.context.getString(R.string.ui_validation_credentials))});
                    this.xtreamClient = new IptvApi(playlistInfo.serverUrl, playlistInfo.username, playlistInfo.password);
                    try {
                        // authenticate turns every rejection into an AppException with a user
                        // message, transport failures included, so this call also tests that the
                        // server can be reached.
                        authenticate(this.xtreamClient);
                        String serverUrl = xtreamClient.serverUrl;
                        String resolved = UrlValidationUtils.stripTrailingSlashes(serverUrl);

                        String normalizedInput = UrlValidationUtils.stripTrailingSlashes(playlistInfo.serverUrl);
                        if (resolved != null && !resolved.isEmpty() && normalizedInput != null && !normalizedInput.equalsIgnoreCase(resolved)) {
                            String resolvedServerUrl = playlistInfo.url;
                            // The playlist URL is moved from https to http only when the resolved
                            // server URL uses http, which keeps both on the same scheme.
                            if (resolvedServerUrl != null && resolvedServerUrl.startsWith("https://") && resolved.startsWith("http://")) {
                                resolvedServerUrl = UrlValidationUtils.downgradeToHttp(resolvedServerUrl);
                            }
                            // The new info keeps the name, type, credentials and target user; the
                            // rest of the load and the saved playlist row use the resolved server
                            // URL.
                            PlaylistInfo resolvedInfo = new PlaylistInfo(playlistInfo.name, playlistInfo.type, resolvedServerUrl, resolved, playlistInfo.username, playlistInfo.password);
                            resolvedInfo.targetUserId = playlistInfo.targetUserId;
                            playlistInfo = resolvedInfo;
                            Log.i("LoadM3UTask", "Xtream server URL resolved with HTTP fallback: "
                                + UrlValidationUtils.maskCredentials(normalizedInput)
                                + " -> "
                                + UrlValidationUtils.maskCredentials(resolved));
                        }
                    } catch (AppException authError) {
                        // Only errors whose hint passes isBlockedByServer fall back to M3U; any
                        // other AppException goes to the outer catch and becomes an AUTH_ERROR
                        // status.
                        if (!isBlockedByServer(authError)) {
                            throw authError;
                        }
                        // The Xtream API is blocked: import the playlist URL as a plain M3U instead
                        Log.w("LoadM3UTask", "Xtream authentication blocked (" + authError.getHint() + "), falling back to raw M3U import");
                        // Changing the type here makes the second switch run the M3U parser, and
                        // the playlist row is stored as type M3U with the validated playlist URL.
                        playlistInfo.type = "M3U";
                        publishProgress(new LoadingStatus[]{new LoadingStatus(5, this.context.getString(R.string.ui_validation_url_m3u))});
                        try {
                            url = M3ULoadingActivity.validateUrl(this.loadingActivity, playlistInfo.url);
                            Log.d("LoadM3UTask", "URL M3U validée pour fallback: ".concat(url));
                        } catch (DetailedException e) {
                            Log.e("LoadM3UTask", "Échec de validation URL M3U (fallback): " + e.message);
                            this.statusMessage = "AUTH_ERROR:" + e.message;
                            return Boolean.valueOf(false);
                        } catch (Exception e2) {
                            Log.e("LoadM3UTask", "Erreur inattendue lors de la validation M3U (fallback)", e2);
                            this.statusMessage = "AUTH_ERROR:" + context.getString(R.string.text_erreur_technique_lors_de_la_validation, e2.getMessage());
                            return Boolean.valueOf(false);
                        }
                    }
                    break;
                // An unknown type skips validation, and the rest of the method still runs with it.
                default:
                    Log.w("LoadM3UTask", "Type de playlist non supporté: " + playlistInfo.type);
                    break;
            }
            // Reached only after validation succeeded, so a rejected login or URL creates neither
            // a user nor a playlist.
            if (shouldCreateNewPlaylistEntry) {
                if (sessionIncomplete) {
                    // A profile is inserted only when the session is incomplete and no user id is
                    // known yet. If the insert reports -1, the default-named profile and then user
                    // 1 are tried before the load gives up.
                    if (this.userId == -1) {
                        this.userId = this.userDao.insertUser(new UserEntity(this.context.getString(R.string.text_profil_principal_default), "profil1"));
                        this.userCreated = this.userId != -1;
                        if (this.userId == -1) {
                            UserEntity userEntity = this.userDao.findByName(this.context.getString(R.string.text_profil_principal_default));
                            if (userEntity != null || (userEntity = this.userDao.findById(1L)) != null) {
                                this.userId = userEntity.getUserId();
                                this.userCreated = true;
                            } else {
                                throw new IOException(this.context.getString(R.string.text_impossible_de_creer_trouver_un_utilisateur));
                            }
                        }
                    }
                }
                // Counted before the insert, so 0 means the new row is the first playlist; that
                // flag is then passed to ensureAutoUpdateDefaults.
                int playlistCount = this.playlistDao.countAll();
                PlaylistEntity playlistEntity = new PlaylistEntity();
                playlistEntity.setUserOwnerId(this.userId);
                // A temporary name containing the current time in milliseconds; the rename dialog
                // shown later lets the user set the real name, prefilled from statusMessage.
                playlistEntity.setName(this.context.getString(R.string.text_playlist_en_chargement, System.currentTimeMillis()));
                playlistEntity.setType(playlistInfo.type);
                // Account playlists keep the server URL, possibly the resolved one, and M3U
                // playlists keep the validated file URL.
                playlistEntity.setServerUrl(playlistInfo.type.equals("id") ? playlistInfo.serverUrl : url);
                playlistEntity.setUsername(playlistInfo.username);
                playlistEntity.setPassword(playlistInfo.password);
                playlistEntity.normalizeTypeFromCredentials();
                // Stored inactive here; for a created or recovered profile, the session pair is
                // set below.
                playlistEntity.setActive(false);
                playlistEntity.setDisplayOrder(this.playlistDao.getNextDisplayOrder(this.userId));
                playlistEntity.setAddedDate(new Date());
                long insert = this.playlistDao.insertPlaylist(playlistEntity);
                // A -1 result from the insert is treated as failure and ends the load through the
                // generic catch.
                if (insert == -1) {
                    throw new IOException(this.context.getString(R.string.error_echec_creation_nouvelle_playlist));
                }
                this.playlistId = insert;
                // Keeps the name typed for the playlist as the rename dialog's starting text.
                this.statusMessage = playlistInfo.name;
                boolean firstPlaylistForProfile = playlistCount == 0;
                Context applicationContext = this.context.getApplicationContext();
                // The auto-update job is scheduled only when ensureAutoUpdateDefaults returns true
                // for this playlist.
                if (AppUtils.ensureAutoUpdateDefaults(this.playlistId, applicationContext, firstPlaylistForProfile)) {
                    UpdateService.scheduleAutoUpdate(this.context.getApplicationContext());
                }
                if (this.userCreated) {
                    // Only a profile created or recovered here is made active together with the
                    // new playlist; adding to a chosen profile leaves the session as it was.
                    this.sessionManager.setActiveUserAndPlaylist(this.userId, this.playlistId);
                }
            } else if (this.playlistId == -1 && !loadForActivePlaylist) {
                Log.e("LoadM3UTask", "Erreur critique : Aucune playlist à charger (currentPlaylistId est NO_ID et shouldCreateNewPlaylistEntry est false, et pas un chargement de playlist active).");
                throw new IOException(this.context.getString(R.string.error_impossible_de_determiner_la_playlist_a_charger));
            }

            // Content import on the resolved type; a load that fell back from "id" to "M3U" takes
            // the M3U branch.
            switch (playlistInfo.type) {
                case "id": {
                    // Maps keys from buildGroupKey to stored groups. The three processGroups calls
                    // fill it and the stream steps read it, so all categories must be loaded
                    // before any items.
                    HashMap<String, GroupEntity> groupMap = new HashMap<>();

                    publishProgress(new LoadingStatus[]{new LoadingStatus(10, this.context.getString(R.string.text_chargement_des_categories))});
                    // get() blocks the worker on each request, and a failure surfaces as an
                    // exception for the generic handler at the end. Categories go in VOD, SERIE,
                    // LIVE order, each with its own type in the key.
                    processGroups((JSONArray) this.xtreamClient.getVodCategories().get(), "VOD", groupMap);
                    // A cancel between phases returns false without running the later phases; rows
                    // already written stay.
                    if (this.cancelled) {
                        return Boolean.valueOf(false);
                    }
                    processGroups((JSONArray) this.xtreamClient.getSeriesCategories().get(), "SERIE", groupMap);
                    if (this.cancelled) {
                        return Boolean.valueOf(false);
                    }
                    processGroups((JSONArray) this.xtreamClient.getLiveCategories().get(), "LIVE", groupMap);
                    if (this.cancelled) {
                        return Boolean.valueOf(false);
                    }
                    // A collection is requested after each phase, once that phase's JSON array is
                    // no longer referenced.
                    System.gc();

                    // Progress bands: categories at 10, films from 30 to 50, series from 50 to 70
                    // and channels from 70 to 90, each step adding up to 20 as its items are
                    // written.
                    publishProgress(new LoadingStatus[]{new LoadingStatus(30, this.context.getString(R.string.text_traitement_des_films))});
                    processVodStreams((JSONArray) this.xtreamClient.getVodStreams().get(), groupMap);
                    if (this.cancelled) {
                        return Boolean.valueOf(false);
                    }
                    System.gc();

                    publishProgress(new LoadingStatus[]{new LoadingStatus(50, this.context.getString(R.string.text_traitement_des_series))});
                    processSeriesStreams((JSONArray) this.xtreamClient.getSeries().get(), groupMap);
                    if (this.cancelled) {
                        return Boolean.valueOf(false);
                    }
                    System.gc();

                    publishProgress(new LoadingStatus[]{new LoadingStatus(70, this.context.getString(R.string.text_traitement_des_chaines))});
                    processLiveStreams((JSONArray) this.xtreamClient.getLiveStreams().get(), groupMap);
                    if (this.cancelled) {
                        return Boolean.valueOf(false);
                    }
                    System.gc();

                    // Only the account path waits here. ModalActionRunnable kind 3 is posted to
                    // the UI thread and the worker sleeps on readyLatch until the UI side counts
                    // it down, so the final progress and the result come after that step.
                    if (!this.cancelled && playlistInfo.type.equals("id")) {
                        Runnable delayedTaskRunnable = new ModalActionRunnable(this, 3);
                        this.hostActivity.runOnUiThread(delayedTaskRunnable);

                        // Blocks until the UI thread releases readyLatch
                        try {
                            this.readyLatch.await();
                        } catch (InterruptedException e) {
                            // An interrupt counts as a cancel, and the interrupt flag is restored
                            // for the caller.
                            this.cancelled = true;
                            Thread.currentThread().interrupt();
                        }
                    }
                    break;
                }
                case "M3U":
                    Log.d("LoadM3UTask", "Début du traitement du contenu M3U direct.");
                    // A URL that neither looks like nor answers like an M3U file ends the load
                    // with false through the generic catch.
                    if (!isM3uUrl(url)) {
                        Log.w("LoadM3UTask", "URL ne semble pas pointer vers un fichier M3U valide: " + url);
                        throw new IOException(
                                "L'URL ne semble pas pointer vers un fichier M3U valide. " +
                                        "Vérifiez que l'URL se termine par .m3u ou contient du contenu M3U."
                        );
                    }
                    Log.i("LoadM3UTask", "Fichier M3U détecté, utilisation du parser M3U générique.");
                    // Failures inside parsing arrive as RuntimeException and are handled by the
                    // generic catch like any other error.
                    parseM3uPlaylist(url);
                    break;
            }
            // Only after a full account import are the server URL, user name and password written
            // to the IdPrefs preferences; apply() commits them in the background.
            if (playlistInfo.type.equals("id")) {
                SharedPreferences.Editor edit = this.context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE).edit();
                edit.putString("serverUrl", playlistInfo.serverUrl);
                edit.putString("username", playlistInfo.username);
                edit.putString("password", playlistInfo.password);
                edit.apply();
            }
            publishProgress(new LoadingStatus[]{new LoadingStatus(100, this.context.getString(R.string.text_finalisation))});
            return Boolean.valueOf(true);
        } catch (AppException authException) {
            Log.i("LoadM3UTask", "Échec d'authentification - aucune donnée créée en base de données.");
            this.statusMessage = "AUTH_ERROR:" + authException.getMessageText();
            return Boolean.valueOf(false);
        } catch (Exception e) {
            // When the profile was made or recovered here along with a new playlist,
            // DispatchRunnable kind 8 is queued on the session executor, logged as clearing the
            // active session; the playlist row itself is not deleted here.
            if (this.playlistId != -1 && shouldCreateNewPlaylistEntry && this.userCreated) {
                Log.w("LoadM3UTask", "Erreur après création user/playlist (authentification était réussie), nettoyage session...");
                SessionManager session = this.sessionManager;
                Log.i("SessionManager", "Effacement de la session active");
                session.executor.execute(new DispatchRunnable(session, 8));
            } else if (this.playlistId != -1 && shouldCreateNewPlaylistEntry && playlistInfo.targetUserId != -1) {
                Log.w("LoadM3UTask", "Erreur après création playlist pour un nouveau profil (authentification était réussie). Le profil reste, la playlist aussi (incomplète).");
            }
            return Boolean.valueOf(false);
        }
    }

    /**
     * Decides whether an authentication error means the API is blocked rather than the login being
     * wrong. It looks in the lower-cased hint for HTTP 403 or 404 text or for challenge-page
     * markers. For example, the hint "HTTP error: 403 Forbidden" matches "http error: 403", while
     * a null hint returns false.
     */
    public static boolean isBlockedByServer(AppException error) {
        String hint = error.hint;
        if (hint == null) {
            return false;
        }
        String lowerHint = hint.toLowerCase(Locale.ROOT);
        return lowerHint.contains("http error: 403")
                || lowerHint.contains("http error: 404")
                || lowerHint.contains("cloudflare")
                || lowerHint.contains("just a moment")
                || lowerHint.contains("__cf_chl");
    }

    /**
     * Finds or creates the catch-all group for one type, used for items whose category has no
     * stored group; groupId serves as the playlist id both for the lookup and for the new row. The
     * group is named from text_autres, gets the category id "default_" plus the lower-cased type
     * (for example "default_live") and order 9999, the same order items get when no group exists.
     */
    public final GroupEntity getOrCreateDefaultGroup(AppDatabase appDatabase, long groupId, String groupType) {
        GroupEntity groupEntity = null;

        String defaultGroupName = context.getString(R.string.text_autres);

        try {
            GroupEntity existingGroup = appDatabase.groupDao().findByName(groupId, defaultGroupName, groupType);

            if (existingGroup == null) {
                GroupEntity newGroup = new GroupEntity();
                newGroup.setPlaylistId(groupId);
                newGroup.setOriginalName(defaultGroupName);
                newGroup.setCustomName(defaultGroupName);
                newGroup.setCategoryId("default_" + groupType.toLowerCase());
                newGroup.setOrder(9999);
                newGroup.setVisible(true);
                newGroup.setAddedOn(new Date());
                newGroup.userId = this.userId;
                newGroup.setType(groupType);
                newGroup.setAccentColor("");

                // An insert that returns -1 is followed by a second lookup, so an existing equal
                // row is reused; if that lookup also finds nothing, the method returns null.
                long insertedId = appDatabase.groupDao().insertGroup(newGroup);
                if (insertedId != -1) {
                    newGroup.setId(insertedId);
                    existingGroup = newGroup;
                } else {
                    existingGroup = appDatabase.groupDao().findByName(groupId, defaultGroupName, groupType);
                    if (existingGroup == null) {
                        Log.e("LoadM3UTask", "Échec CRITIQUE de la création/recherche du groupe par défaut '" + defaultGroupName + "'");
                    }
                }
                groupEntity = existingGroup;
            } else {
                groupEntity = existingGroup;
                // Rows without an accent colour get the empty colour and are saved, matching what
                // new groups store.
                if (existingGroup.accentColor == null) {
                    existingGroup.setAccentColor("");
                    appDatabase.groupDao().updateGroup(existingGroup);
                }
            }
        } catch (Exception e) {
            // Any database error yields null; callers then store the item with a null group id and
            // group order 9999.
            Log.e("LoadM3UTask", "Erreur lors de la recherche/création du groupe par défaut", e);
            groupEntity = null;
        }
        return groupEntity;
    }

    /**
     * Posts LoadFinishRunnable on the main looper after a delay chosen from the outcome. The
     * runnable receives everything it uses, including whether to navigate and the overlay view;
     * the progress parameter receives hasContent from onPostExecute.
     */
    public final void scheduleNavigation(boolean success, boolean cancelled, String txtStatus, long playlistId, boolean progress) {
        // Delay: 1000 ms after success, 500 ms after a cancel and 3000 ms after a failure; for
        // example, success=false with cancelled=false gives 3000.
        long delay = (!success || cancelled) ? cancelled ? 500 : 3000 : 1000L;
        M3ULoadingActivity activity = this.hostActivity;
        View loadingOverlayView = activity.findViewById(R.id.loadingModal);
        // Navigation is wanted when this task made or recovered the profile and has a playlist id,
        // or when the screen was opened to reload the active playlist. onPostExecute passes -1 for
        // failures, so in that case only the reload navigates.
        boolean shouldNavigate = (this.userCreated && playlistId != -1) || activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);

        Handler handler = new Handler(Looper.getMainLooper());

        LoadFinishRunnable task = new LoadFinishRunnable(
                this,
                success,
                cancelled,
                playlistId,
                shouldNavigate,
                loadingOverlayView,
                progress,
                txtStatus
        );

        handler.postDelayed(task, delay);
    }

    /**
     * Stores one type's categories as groups of the playlist and puts every usable category into
     * groupMap, reusing and updating groups already stored. New groups are inserted in one call at
     * the end. Any exception is rethrown as RuntimeException, which ends loadPlaylist with false.
     */
    public final void processGroups(JSONArray jsonArray, String type, HashMap<String, GroupEntity> groupMap) {
        if (jsonArray == null || this.cancelled) {
            return;
        }
        ArrayList<GroupEntity> newGroups = new ArrayList<>();
        ArrayList<GroupEntity> groupsToUpdate = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject categoryJson = jsonArray.optJSONObject(i);
                if (categoryJson == null) {
                    Log.w("LoadM3UTask", "Catégorie illisible ignorée à l'index " + i);
                    continue;
                }
                String categoryId = categoryJson.optString("category_id");
                String categoryName = categoryJson.optString("category_name");
                // Categories with an empty id, an empty name, or the id "all" in any letter case
                // are skipped; optString gives "" for an absent key, so absent fields count as
                // empty.
                if (categoryId != null && !categoryId.isEmpty() && !categoryId.equalsIgnoreCase("all")
                        && categoryName != null && !categoryName.isEmpty()) {
                    // Matching uses the category id first and the name second, within this
                    // playlist and type.
                    GroupEntity groupEntity = findExistingGroup(this.playlistId, categoryId, categoryName, type);
                    if (groupEntity == null) {
                        GroupEntity newGroup = new GroupEntity();
                        newGroup.setPlaylistId(this.playlistId);
                        newGroup.setCategoryId(categoryId);
                        newGroup.setOriginalName(categoryName);
                        newGroup.setCustomName(categoryName);
                        // The order is the category's index in the server array, skipped entries
                        // included, so each skipped entry leaves a gap.
                        newGroup.setOrder(i);
                        newGroup.setVisible(true);
                        newGroup.setAddedOn(new Date());
                        newGroup.setType(type);
                        newGroup.userId = this.userId;
                        newGroups.add(newGroup);
                        Log.v("LoadM3UTask", "Préparation insertion nouveau groupe: ID API=" + categoryId + ", Nom=" + categoryName + ", Type=" + type);
                    } else {
                        Log.v("LoadM3UTask", "Groupe existant trouvé: ID API=" + categoryId + ", Nom=" + categoryName + ", ID Room=" + groupEntity.getId());
                        // Existing groups go into the map at once. The checks below bring the
                        // category id, owner, accent colour and type up to date, and only groups
                        // that changed are saved.
                        groupMap.put(buildGroupKey(categoryId, type), groupEntity);
                        boolean needsUpdate = false;
                        if (groupEntity.getCategoryId() == null || !groupEntity.getCategoryId().equals(categoryId)) {
                            groupEntity.setCategoryId(categoryId);
                            needsUpdate = true;
                        }
                        // The owner is overwritten with this task's user, so a reload under
                        // another user moves the group to that user.
                        if (groupEntity.userId == null || groupEntity.userId != this.userId) {
                            groupEntity.userId = this.userId;
                            needsUpdate = true;
                        }
                        if (groupEntity.accentColor == null) {
                            groupEntity.setAccentColor("");
                            needsUpdate = true;
                        }
                        if (groupEntity.getType() == null || !groupEntity.getType().equals(type)) {
                            Log.d("LoadM3UTask", "Mise à jour du type pour groupe existant: ID Room=" + groupEntity.getId() + ", Ancien Type=" + groupEntity.getType() + ", Nouveau Type=" + type);
                            groupEntity.setType(type);
                            needsUpdate = true;
                        }
                        if (needsUpdate) {
                            groupsToUpdate.add(groupEntity);
                        }
                    }
                } else {
                    Log.w("LoadM3UTask", "Catégorie invalide ou 'all' ignorée: ID API=" + categoryId + ", Nom=" + categoryName);
                }
            }
            if (!newGroups.isEmpty()) {
                // The returned ids are read in the order of newGroups, one per group, and a -1 at
                // a position means that group was not inserted.
                List<Long> insertedIdsList = this.groupDao.findAllByIds(newGroups);
                for (int i2 = 0; i2 < newGroups.size(); i2++) {
                    long longValue = insertedIdsList.get(i2).longValue();
                    if (longValue != -1) {
                        GroupEntity insertedGroup = newGroups.get(i2);
                        insertedGroup.setId(longValue);
                        groupMap.put(buildGroupKey(insertedGroup.getCategoryId(), insertedGroup.getType()), insertedGroup);
                        Log.v("LoadM3UTask", "Groupe inséré ajouté à la map: ID API=" + insertedGroup.getCategoryId() + ", ID Room=" + insertedGroup.getId());
                    } else {
                        // A group that failed to insert is looked up again; if it is found, the
                        // stored row goes into the map under the same key.
                        GroupEntity groupEntityConflictingWithRef = newGroups.get(i2);
                        GroupEntity storedGroup = findExistingGroup(this.playlistId, groupEntityConflictingWithRef.getCategoryId(), groupEntityConflictingWithRef.getOriginalName(), groupEntityConflictingWithRef.getType());
                        if (storedGroup != null) {
                            groupMap.put(buildGroupKey(groupEntityConflictingWithRef.getCategoryId(), groupEntityConflictingWithRef.getType()), storedGroup);
                        }
                    }
                }
            }
            if (!groupsToUpdate.isEmpty()) {
                Log.d("LoadM3UTask", "Mise à jour du type/ordre pour " + groupsToUpdate.size() + " groupes existants.");
                for (GroupEntity groupToUpdate : groupsToUpdate) {
                    this.groupDao.updateGroup(groupToUpdate);
                }
            }
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Erreur lors du traitement des groupes " + type, e);
            // Wrapping in RuntimeException lets the failure leave this method without a throws
            // clause; loadPlaylist's generic catch turns it into a false result.
            throw new RuntimeException(e);
        }
    }

    /**
     * Downloads an M3U file and stores each #EXTINF entry, together with its following URL, as a
     * LIVE channel, creating LIVE groups from group-title as they appear. Channels are inserted in
     * batches of 4000 and channelCount follows each batch; unlike the API path, no content hashes
     * are written. Any failure is rethrown as RuntimeException with the cause attached.
     */
    public final void parseM3uPlaylist(String urlString) {
        if (this.cancelled) {
            return;
        }
        Log.d("LoadM3UTask", "Début du parsing M3U générique: " + urlString);
        ArrayList<ChaineTVEntity> channels = new ArrayList<>();
        HashMap<String, GroupEntity> groupMap = new HashMap<>();
        try {
            publishProgress(new LoadingStatus[]{new LoadingStatus(10, "Downloading M3U...")});

            String effectiveUrl = urlString;
            try {
                // validateUrlWithFallback may switch https to http; if it throws, the original URL
                // is used.
                effectiveUrl = loadingActivity.validateUrlWithFallback(urlString);
                if (!effectiveUrl.equals(urlString)) {
                    Log.i("LoadM3UTask", "Fallback HTTPS→HTTP appliqué pour le téléchargement: " + urlString + " → " + effectiveUrl);
                }
            } catch (Exception e) {
                Log.w("LoadM3UTask", "Erreur lors du test de fallback, utilisation de l'URL originale: " + e.getMessage());
            }

            URL url = new URL(effectiveUrl);
            try {
                // openPlaylistStream opens the download for the chosen URL; the reader is closed
                // on both the normal path and the failing path below.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(M3ULoadingActivity.openPlaylistStream(this.loadingActivity, url)));
                try {
                    ChaineTVEntity chaineTVEntity = null;
                    int processedChannelCountForLog = 0;
                    int totalLineCount = 0;
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        // The loop ends at the end of the stream, or as soon as cancelled is set;
                        // a cancel leaves the pending batch unwritten.
                        if (readLine != null && !this.cancelled) {
                            String trimmedLine = readLine.trim();
                            // A new #EXTINF line replaces any entry still waiting for its URL, so
                            // an entry without a URL line is dropped.
                            if (trimmedLine.startsWith("#EXTINF:")) {
                                chaineTVEntity = parseExtInfLine(trimmedLine);
                                if (chaineTVEntity != null) {
                                    chaineTVEntity.userId = this.userId;
                                    // The chaines_tv insert (EntityInsertAdapter) writes playlistId
                                    // as the userId column and position as the playlistId column.
                                    chaineTVEntity.playlistId = this.userId;
                                    chaineTVEntity.position = this.playlistId;

                                    // sortOrder is zero-based and originalOrder one-based over
                                    // parsed entries: the first channel gets 0 and 1, the second 1
                                    // and 2. Lines that fail to parse do not advance the count.
                                    chaineTVEntity.sortOrder = totalLineCount;
                                    totalLineCount++;
                                    chaineTVEntity.originalOrder = totalLineCount;

                                    // The added date is in Unix seconds, taken at parse time.
                                    chaineTVEntity.setDateAjout((int) (System.currentTimeMillis() / 1000));
                                }
                            } else if (trimmedLine.startsWith("http") && chaineTVEntity != null) {
                                // The first line starting with http after an #EXTINF completes the
                                // entry and is stored in tvgLogo; other lines in between, such as
                                // further # directives, are ignored.
                                chaineTVEntity.tvgLogo = trimmedLine;
                                String groupTitle = chaineTVEntity.groupTitle;
                                // Entries without a group-title share one group named "Undefined".
                                if (groupTitle == null || groupTitle.isEmpty()) {
                                    groupTitle = "Undefined";
                                }
                                String groupKey = buildGroupKey(groupTitle, "LIVE");
                                GroupEntity groupEntity = groupMap.get(groupKey);
                                if (groupEntity == null) {
                                    // Lookup order: groups already seen in this file, then a
                                    // stored LIVE group with that name in this playlist, then a
                                    // new group.
                                    groupEntity = groupDao.findByName(this.playlistId, groupTitle, "LIVE");
                                }
                                if (groupEntity == null) {
                                    groupEntity = new GroupEntity();
                                    groupEntity.setPlaylistId(this.playlistId);
                                    // A derived category id; for example, the title "Sports HD"
                                    // gives "iptv_org_sports_hd". The same id is stored in each
                                    // channel's streamUrl below.
                                    groupEntity.setCategoryId("iptv_org_" + groupTitle.toLowerCase().replace(" ", "_"));
                                    groupEntity.setOriginalName(groupTitle);
                                    groupEntity.setCustomName(groupTitle);
                                    // New groups are numbered by the map size, so their orders
                                    // increase in first-seen order; groups found in the database
                                    // also raise the count.
                                    groupEntity.setOrder(groupMap.size());
                                    groupEntity.setVisible(true);
                                    groupEntity.setAddedOn(new Date());
                                    groupEntity.setType("LIVE");
                                    groupEntity.userId = this.userId;
                                    groupEntity.setAccentColor("");
                                    long insertedId = groupDao.insertGroup(groupEntity);
                                    if (insertedId != -1) {
                                        groupEntity.setId(insertedId);
                                    } else {
                                        // On a failed insert the stored row is looked up by name;
                                        // if that is null too, the channel gets no group.
                                        groupEntity = groupDao.findByName(this.playlistId, groupTitle, "LIVE");
                                    }
                                    Log.d("LoadM3UTask", "Nouveau groupe créé: " + groupTitle + " (ID: " + (groupEntity != null ? groupEntity.getId() : -1) + ")");
                                }
                                if (groupEntity != null) {
                                    groupMap.put(groupKey, groupEntity);
                                }
                                // groupId and dbId both carry the group's row id, and streamUrl
                                // carries the group's category id; all three are null when no
                                // group could be found or made.
                                chaineTVEntity.groupId = groupEntity != null ? Long.valueOf(groupEntity.getId()) : null;
                                chaineTVEntity.setStreamUrl(groupEntity != null ? groupEntity.getCategoryId() : null);
                                chaineTVEntity.dbId = chaineTVEntity.groupId;
                                // The id the onboarding gives the same title and URL, so a reload replaces the stored row.
                                chaineTVEntity.channelId = app.util.M3uParsingUtils.stableId(chaineTVEntity.name + chaineTVEntity.tvgLogo);
                                channels.add(chaineTVEntity);
                                processedChannelCountForLog++;
                                // A full batch of 4000 is written at once and the list is reused,
                                // which keeps memory bounded for large files.
                                if (channels.size() >= 4000) {
                                    channelDao.insertAll(channels);
                                    channelCount += channels.size();
                                    // processedChannelCountForLog is at least 4000 at any flush,
                                    // so 4000 * 70 / 1000 = 280 is capped at 70 and the bar shows
                                    // 90 on every flush.
                                    int progress = Math.min(70, (processedChannelCountForLog * 70) / 1000) + 20;
                                    publishProgress(new LoadingStatus[]{new LoadingStatus(progress, String.format(Locale.getDefault(), "Chaînes TV traitées... %d", channelCount))});
                                    channels.clear();
                                    // Flushes happen at multiples of 4000 channels, which are also
                                    // multiples of 500, so each flush requests a collection.
                                    if (processedChannelCountForLog % 500 == 0) {
                                        System.gc();
                                    }
                                }
                                // Clearing the pending entry means further http lines before the
                                // next #EXTINF are ignored.
                                chaineTVEntity = null;
                            }
                        } else {
                            break;
                        }
                    }
                    // The last partial batch is written unless the load was cancelled.
                    if (!channels.isEmpty() && !this.cancelled) {
                        channelDao.insertAll(channels);
                        channelCount += channels.size();
                    }
                    Log.d("LoadM3UTask", "Parsing M3U générique terminé. Total chaînes: " + channelCount);
                    publishProgress(new LoadingStatus[]{new LoadingStatus(100, "Chargement terminé. " + channelCount + " chaînes TV")});
                } catch (Throwable readError) {
                    // Manual form of try-with-resources: a close failure is added as suppressed
                    // and the read failure is rethrown.
                    try {
                        bufferedReader.close();
                    } catch (Throwable closeError) {
                        readError.addSuppressed(closeError);
                    }
                    throw readError;
                }
                bufferedReader.close();
            } catch (IOException e) {
                Log.e("LoadM3UTask", "Erreur lors du téléchargement/parsing du M3U", e);
                throw e;
            }
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Erreur lors du traitement IPTV-org M3U", e);
            throw new RuntimeException("Erreur lors du traitement du fichier M3U: " + e.getMessage(), e);
        }
    }

    /**
     * Stores the API's live streams as channels of this playlist, each with a content hash.
     * Channels and hashes are written together in one transaction per batch of up to 4000. A
     * failing item is logged and skipped; a cancel returns at once and leaves the pending batch
     * unwritten.
     */
    public final void processLiveStreams(JSONArray liveArray, HashMap<String, GroupEntity> groupMap) {
        if (liveArray == null || this.cancelled) {
            return;
        }
        Log.d("LoadM3UTask", "Traitement Live (Phase 4), Nombre: " + liveArray.length());
        ArrayList<ChaineTVEntity> channels = new ArrayList<>();
        ArrayList<ContentHashEntity> hashes = new ArrayList<>();
        int length = liveArray.length();
        for (int index = 0; index < length; index++) {
            try {
                if (this.cancelled) {
                    return;
                }

                JSONObject itemJson = liveArray.getJSONObject(index);

                // getInt throws when stream_id is absent or not numeric, which skips this item
                // through the catch below.
                int streamId = itemJson.getInt("stream_id");
                String categoryId = itemJson.optString("category_id", "");
                String name = itemJson.optString("name", this.context.getString(R.string.text_inconnu));

                Log.v("LoadM3UTask", "[Live Raw Data] ID: " + streamId + ", Nom: " + name + ", CatID: " + categoryId + ", JSON: " + itemJson.toString().substring(0, Math.min(itemJson.toString().length(), 150)) + "...");

                // Group lookup: groupMap first, then a stored LIVE group with this category id,
                // then the default group. A group found in the database is added to the map for
                // later items.
                String groupKey = buildGroupKey(categoryId, "LIVE");
                GroupEntity groupEntity = groupMap.get(groupKey);
                if (groupEntity == null && categoryId != null && !categoryId.isEmpty()) {
                    Log.w("LoadM3UTask", "[LIVE] Groupe non trouvé dans map pour catID: " + categoryId + " (Item: " + name + "). Recherche DB...");
                    groupEntity = findExistingGroup(this.playlistId, categoryId, null, "LIVE");
                    if (groupEntity != null) {
                        groupMap.put(groupKey, groupEntity);
                        Log.d("LoadM3UTask", "[LIVE] Groupe trouvé en BDD pour catID: " + categoryId + " -> GroupID: " + groupEntity.getId());
                    }
                }
                if (groupEntity == null) {
                    Log.w("LoadM3UTask", "[LIVE] Assignation au groupe par défaut '[Autres]' pour item: " + name + " (Cat ID API: " + categoryId + ")");
                    groupEntity = getOrCreateDefaultGroup(this.database, this.playlistId, "LIVE");
                }
                // Null only when the default group could not be had either; the channel is then
                // stored without a group and with group order 9999.
                Long groupId = groupEntity != null ? Long.valueOf(groupEntity.getId()) : null;

                ChaineTVEntity chaineTVEntity = new ChaineTVEntity();
                chaineTVEntity.userId = this.userId;
                chaineTVEntity.playlistId = this.playlistId;
                chaineTVEntity.groupId = groupId;
                // The names the channels insert (EntityInsertAdapter) binds: channelId, playlistId
                // (user column), position (playlist column), dbId (group) and groupTitle.
                chaineTVEntity.channelId = streamId;
                chaineTVEntity.playlistId = this.userId;
                chaineTVEntity.position = this.playlistId;
                chaineTVEntity.dbId = groupId;
                if (groupEntity != null) chaineTVEntity.groupTitle = groupEntity.getOriginalName();

                chaineTVEntity.setName(name);
                // tvgLogo holds the playable stream URL that the client builds from the stream id;
                // the logo image goes through setLogoUrl.
                chaineTVEntity.tvgLogo = this.xtreamClient.buildLiveStreamUrl(streamId);

                String streamIcon = itemJson.optString("stream_icon", "");
                chaineTVEntity.setLogoUrl(streamIcon);

                // tvgId candidates in order: epg_channel_id, tvg_id, the channel name, then the
                // stream id as text.
                String finalTvgId = AppUtils.firstNonEmpty(itemJson.optString("epg_channel_id", null),
                        itemJson.optString("tvg_id", null), name, Integer.toString(streamId));

                chaineTVEntity.setTvgId(finalTvgId);
                // streamUrl holds the API category id, as in the M3U path, where it holds the
                // group's category id.
                chaineTVEntity.setStreamUrl(categoryId);

                chaineTVEntity.setTvArchive(itemJson.optInt("tv_archive", 0));
                chaineTVEntity.setTvArchiveDuration(itemJson.optInt("tv_archive_duration", 0));

                chaineTVEntity.originalOrder = index;
                chaineTVEntity.sortOrder = index;
                // A zero from added, when it is empty or unparsable, falls back to last_modified.
                int addedTimestamp = DateUtils.toUnixSeconds(itemJson.optString("added", ""));
                if (addedTimestamp == 0) {
                    addedTimestamp = DateUtils.toUnixSeconds(itemJson.optString("last_modified", ""));
                }
                chaineTVEntity.setDateAjout(addedTimestamp);

                chaineTVEntity.setGroupOrder(groupEntity != null ? groupEntity.getOrder() : 9999);
                chaineTVEntity.setFavorite(false);

                Log.v("LoadM3UTask", "[Live URLs] ID: " + streamId + ", Logo: " + streamIcon + ", Stream: " + chaineTVEntity.tvgLogo);

                channels.add(chaineTVEntity);

                // The hash row pairs the channel's stream id with
                // AppUtils.buildChannelKey(itemJson), under this user and playlist.
                String channelKey = AppUtils.buildChannelKey(itemJson);
                ContentHashEntity contentHashEntity = new ContentHashEntity();
                contentHashEntity.contentType = "channel";
                contentHashEntity.contentId = chaineTVEntity.channelId;
                contentHashEntity.userId = this.userId;
                contentHashEntity.playlistId = this.playlistId;
                contentHashEntity.hash = channelKey;
                contentHashEntity.lastChecked = new Date();
                hashes.add(contentHashEntity);

                // A batch is written when it reaches 4000 items or at the last index; if the last
                // item fails, the flush after the loop writes what is left.
                if (channels.size() >= 4000 || index == length - 1) {
                    Log.d("LoadM3UTask", "Insertion Batch Chaînes (Taille: " + channels.size() + ")");
                    // runInTransaction runs ListRefreshRunnable kind 1 synchronously on this
                    // thread, so the lists can be cleared right after it returns.
                    this.database.runInTransaction(new ListRefreshRunnable(this, channels, hashes, 1));
                    this.channelCount += channels.size();

                    if (index % 4000 < 4000 || index == length - 1) {
                        // Maps progress into the range 70 to 90. With 10000 items, the flush at
                        // index 3999 gives 4000 / 10000 * 20 = 8, shown as 78, and the last flush
                        // gives 90.
                        int progress = ((int) ((float) (index + 1) / length * 20.0f)) + 70;
                        publishProgress(new LoadingStatus[]{new LoadingStatus(progress, String.format(Locale.getDefault(), this.context.getString(R.string.text_chaines_traitees_progress), this.channelCount, length))});
                    }
                    channels.clear();
                    hashes.clear();
                    if (index % 4000 == 0) {
                        System.gc();
                    }
                }
            } catch (Exception e) {
                // If the transaction throws, the lists are not cleared, so the next item's flush
                // tries them again along with the new one.
                Log.e("LoadM3UTask", "Erreur lors du traitement Live (Phase 4)", e);
            }
        }
        // Writes whatever is still pending, such as items left behind by a failed final item,
        // unless the load was cancelled.
        if (!channels.isEmpty() && !this.cancelled) {
            this.database.runInTransaction(new ListRefreshRunnable(this, channels, hashes, 1));
            this.channelCount += channels.size();
        }
    }

    /**
     * Same flow as processLiveStreams for the API's series: SERIE groups, one SerieEntity and one
     * "serie" hash per item, batches of 4000 through ListRefreshRunnable kind 2, and progress from
     * 50 to 70.
     */
    public final void processSeriesStreams(JSONArray seriesArray, HashMap<String, GroupEntity> groupMap) {
        if (seriesArray == null || this.cancelled) {
            return;
        }
        Log.d("LoadM3UTask", "Traitement Séries (Phase 4), Nombre: " + seriesArray.length());
        ArrayList<SerieEntity> series = new ArrayList<>();
        ArrayList<ContentHashEntity> hashes = new ArrayList<>();
        int length = seriesArray.length();
        for (int index = 0; index < length; index++) {
            try {
                if (this.cancelled) {
                    return;
                }

                JSONObject itemJson = seriesArray.getJSONObject(index);

                // series_id is required; an item without it is logged and skipped.
                int seriesId = itemJson.getInt("series_id");
                String categoryId = itemJson.optString("category_id", "");
                String name = itemJson.optString("name", this.context.getString(R.string.text_inconnu));

                Log.v("LoadM3UTask", "[Serie Raw Data] ID: " + seriesId + ", Nom: " + name + ", CatID: " + categoryId + ", JSON: " + itemJson.toString().substring(0, Math.min(itemJson.toString().length(), 150)) + "...");

                String groupKey = buildGroupKey(categoryId, "SERIE");
                GroupEntity groupEntity = groupMap.get(groupKey);
                if (groupEntity == null && categoryId != null && !categoryId.isEmpty()) {
                    Log.w("LoadM3UTask", "[SERIE] Groupe non trouvé dans map pour catID: " + categoryId + " (Item: " + name + "). Recherche DB...");
                    groupEntity = findExistingGroup(this.playlistId, categoryId, null, "SERIE");
                    if (groupEntity != null) {
                        groupMap.put(groupKey, groupEntity);
                        Log.d("LoadM3UTask", "[SERIE] Groupe trouvé en BDD pour catID: " + categoryId + " -> GroupID: " + groupEntity.getId());
                    }
                }
                if (groupEntity == null) {
                    Log.w("LoadM3UTask", "[SERIE] Assignation au groupe par défaut '[Autres]' pour item: " + name + " (Cat ID API: " + categoryId + ")");
                    groupEntity = getOrCreateDefaultGroup(this.database, this.playlistId, "SERIE");
                }
                Long groupId = groupEntity != null ? Long.valueOf(groupEntity.getId()) : null;

                SerieEntity serieEntity = new SerieEntity();
                serieEntity.id = seriesId;
                serieEntity.userId = this.userId;
                serieEntity.playlistId = this.playlistId;
                serieEntity.groupId = groupId;
                serieEntity.name = name;
                serieEntity.plot = itemJson.optString("plot", "");

                String cover = itemJson.optString("cover", "");
                serieEntity.cover = cover;

                String backdrop = null;
                // Only the first backdrop path is kept; without one the backdrop stays unset.
                JSONArray backdropArray = itemJson.optJSONArray("backdrop_path");
                if (backdropArray != null && backdropArray.length() > 0) {
                    backdrop = backdropArray.getString(0);
                    serieEntity.setBackdropUrl(backdrop);
                }

                Log.v("LoadM3UTask", "[Serie URLs] ID: " + seriesId + ", Logo: " + cover + ", Backdrop: " + backdrop);

                serieEntity.setCategoryId(categoryId);
                // An absent rating is stored as the text "0", and the other absent fields as empty
                // text.
                serieEntity.setNote(itemJson.optString("rating", "0"));
                serieEntity.setDateSortie(itemJson.optString("releaseDate", ""));
                serieEntity.cast = itemJson.optString("cast", "");
                serieEntity.director = itemJson.optString("director", "");
                serieEntity.genre = itemJson.optString("genre", "");
                serieEntity.setTrailerUrl(itemJson.optString("youtube_trailer", ""));

                // The reverse of films and channels: last_modified comes first, and added is used
                // only when that gives 0.
                int lastModifiedTimestamp = DateUtils.toUnixSeconds(itemJson.optString("last_modified", ""));
                if (lastModifiedTimestamp == 0) lastModifiedTimestamp = DateUtils.toUnixSeconds(itemJson.optString("added", ""));
                serieEntity.setDateAjout(lastModifiedTimestamp);

                serieEntity.setGroupOrder(groupEntity != null ? groupEntity.getOrder() : 9999);
                serieEntity.originalTitle = serieEntity.name;
                // The same serie under the names the series insert (SerieDao_Impl) binds.
                serieEntity.nom = serieEntity.name;
                serieEntity.nomSerie = serieEntity.name;
                serieEntity.logoUrl = serieEntity.cover;
                serieEntity.setDescription(serieEntity.plot);
                serieEntity.setActeurs(serieEntity.cast);
                serieEntity.setRealisateur(serieEntity.director);
                serieEntity.setGenres(serieEntity.genre);
                serieEntity.groupe = groupEntity != null ? groupEntity.getOriginalName() : null;

                series.add(serieEntity);

                // The hash is AppUtils.buildSeriesInfoKey built from the resolved TMDB id and the
                // item JSON, stored under the series id.
                String tmdbId = AppUtils.resolveTmdbId(itemJson);
                String seriesInfoKey = AppUtils.buildSeriesInfoKey(tmdbId, itemJson);
                ContentHashEntity contentHashEntity = new ContentHashEntity();
                contentHashEntity.contentType = "serie";
                contentHashEntity.contentId = serieEntity.id;
                contentHashEntity.userId = this.userId;
                contentHashEntity.playlistId = this.playlistId;
                contentHashEntity.hash = seriesInfoKey;
                contentHashEntity.lastChecked = new Date();
                hashes.add(contentHashEntity);

                if (series.size() >= 4000 || index == length - 1) {
                    Log.d("LoadM3UTask", "Insertion Batch Séries (Taille: " + series.size() + ")");
                    this.database.runInTransaction(new ListRefreshRunnable(this, series, hashes, 2));
                    int insBatchSize = series.size();
                    this.serieCount += insBatchSize;

                    if (index % 4000 < 4000 || index == length - 1) {
                        // Progress band 50 to 70; for example, the last flush gives 20 + 50 = 70.
                        int progress = ((int) ((float) (index + 1) / length * 20.0f)) + 50;
                        publishProgress(new LoadingStatus[]{new LoadingStatus(progress, String.format(Locale.getDefault(), this.context.getString(R.string.text_series_traitees_progress), this.serieCount, length))});
                    }
                    series.clear();
                    hashes.clear();
                    if (index % 4000 == 0) {
                        System.gc();
                    }
                }
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Erreur lors du traitement Séries (Phase 4)", e);
            }
        }
        if (!series.isEmpty() && !this.cancelled) {
            this.database.runInTransaction(new ListRefreshRunnable(this, series, hashes, 2));
            this.serieCount += series.size();
        }
    }

    /**
     * Same flow for films: VOD groups, one FilmEntity and one "film" hash per item, batches of
     * 4000 through ListRefreshRunnable kind 0, and progress from 30 to 50.
     */
    public final void processVodStreams(JSONArray vodArray, HashMap<String, GroupEntity> groupMap) {
        if (vodArray == null || this.cancelled) {
            return;
        }
        Log.d("LoadM3UTask", "Traitement VOD (Phase 4), Nombre: " + vodArray.length());
        ArrayList<FilmEntity> films = new ArrayList<>();
        ArrayList<ContentHashEntity> hashes = new ArrayList<>();
        int length = vodArray.length();
        int index = 0;
        // index advances on both the normal path and the failure path, so a bad item cannot stall
        // the loop.
        while (index < length) {
            try {
                if (this.cancelled) {
                    return;
                }

                JSONObject itemJson = vodArray.getJSONObject(index);

                String categoryId = itemJson.optString("category_id", "");
                String name = itemJson.optString("name", this.context.getString(R.string.text_inconnu));

                String groupKey = buildGroupKey(categoryId, "VOD");
                GroupEntity groupEntity = groupMap.get(groupKey);
                if (groupEntity == null && categoryId != null && !categoryId.isEmpty()) {
                    Log.w("LoadM3UTask", "[VOD] Groupe non trouvé dans map pour catID: " + categoryId + " (Item: " + name + "). Recherche DB...");
                    groupEntity = findExistingGroup(this.playlistId, categoryId, null, "VOD");
                    if (groupEntity != null) {
                        groupMap.put(groupKey, groupEntity);
                        Log.d("LoadM3UTask", "[VOD] Groupe trouvé en BDD pour catID: " + categoryId + " -> GroupID: " + groupEntity.getId());
                    }
                }
                if (groupEntity == null) {
                    Log.w("LoadM3UTask", "[VOD] Assignation au groupe par défaut '[Autres]' pour item: " + name + " (Cat ID API: " + categoryId + ")");
                    groupEntity = getOrCreateDefaultGroup(this.database, this.playlistId, "VOD");
                }
                Long groupId = groupEntity != null ? Long.valueOf(groupEntity.getId()) : null;

                FilmEntity filmEntity = new FilmEntity();
                // stream_id is read again for the stream URL; a missing id throws here and the
                // item is skipped.
                filmEntity.id = itemJson.getInt("stream_id");
                filmEntity.userId = this.userId;
                filmEntity.playlistId = this.playlistId;
                filmEntity.groupId = groupId;
                filmEntity.name = name;
                // The description is plot, else description, else empty.
                filmEntity.setDescription(itemJson.optString("plot", itemJson.optString("description", "")));
                // streamUrl comes from the client's VOD URL builder with the stream id and the
                // container extension, which is also stored as the extension.
                filmEntity.streamUrl = this.xtreamClient.buildVodStreamUrl(itemJson.getInt("stream_id"), itemJson.optString("container_extension", ""));
                filmEntity.setLogoUrl(itemJson.optString("stream_icon", ""));
                filmEntity.rating = itemJson.optString("rating", "0");
                filmEntity.setCategoryId(categoryId);
                int addedTimestamp = DateUtils.toUnixSeconds(itemJson.optString("added", ""));
                if (addedTimestamp == 0) {
                    addedTimestamp = DateUtils.toUnixSeconds(itemJson.optString("last_modified", ""));
                }
                filmEntity.setDateAjout(addedTimestamp);
                filmEntity.setExtension(itemJson.optString("container_extension", ""));
                filmEntity.setGroupOrder(groupEntity != null ? groupEntity.getOrder() : 9999);
                filmEntity.setGroupe(groupEntity != null ? groupEntity.getOriginalName() : null);

                films.add(filmEntity);
                // The hash is AppUtils.buildVodInfoKey built from the resolved TMDB id and the
                // item.
                String vodInfoKey = AppUtils.buildVodInfoKey(AppUtils.resolveTmdbId(itemJson), itemJson);
                ContentHashEntity contentHashEntity = new ContentHashEntity();
                contentHashEntity.contentType = "film";
                contentHashEntity.contentId = filmEntity.id;
                contentHashEntity.userId = this.userId;
                contentHashEntity.playlistId = this.playlistId;
                contentHashEntity.hash = vodInfoKey;
                contentHashEntity.lastChecked = new Date();
                hashes.add(contentHashEntity);
                if (films.size() >= 4000 || index == length - 1) {
                    database.runInTransaction(new ListRefreshRunnable(this, films, hashes, 0));
                    int size = films.size();
                    filmCount += size;
                    if (index % 4000 < 4000 || index == length - 1) {
                        // Progress band 30 to 50; with 8000 items, the flush at index 3999 gives
                        // 4000 / 8000 * 20 = 10, shown as 40.
                        int progress = ((int) ((float) (index + 1) / length * 20.0f)) + 30;
                        publishProgress(new LoadingStatus[]{new LoadingStatus(progress, String.format(Locale.getDefault(), this.context.getString(R.string.text_films_traites_progress), this.filmCount, length))});
                    }
                    films.clear();
                    hashes.clear();
                    if (index % 4000 == 0) {
                        System.gc();
                    }
                }
                index++;
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Erreur lors du traitement VOD (Phase 4)", e);
                index++;
            }
        }
        if (!films.isEmpty() && !this.cancelled) {
            database.runInTransaction(new ListRefreshRunnable(this, films, hashes, 0));
            filmCount += films.size();
        }
    }

    /**
     * Looks a group up within one playlist and type, by category id first and then by original
     * name. A blank type, two blank keys or a DAO exception give null. For example, ("12", null,
     * "LIVE") searches only by category, and ("", "News", "LIVE") only by name.
     */
    public final GroupEntity findExistingGroup(long playlistId, String categoryId, String orgName, String type) {
        if (type == null || type.trim().isEmpty()) {
            return null;
        }
        try {
            GroupDao dao = this.groupDao;
            if (categoryId != null && !categoryId.trim().isEmpty()) {
                GroupEntity group = dao.findByCategoryAndType(playlistId, categoryId, type);
                if (group != null) {
                    return group;
                }
            }
            if (orgName != null && !orgName.trim().isEmpty()) {
                return dao.findByName(playlistId, orgName, type);
            }
            return null;
        } catch (Exception e) {
            Log.w("LoadM3UTask", "Erreur lors de la recherche typée d'un groupe existant", e);
            return null;
        }
    }

    /**
     * Asks for the final playlist name in a non-cancelable dialog prefilled with statusMessage,
     * with the cursor at the end. The cancel and confirm listeners receive the playlist row and
     * the outcome flags success, wasCancelled and hasContent.
     */
    public final void showRenameDialog(PlaylistEntity playlistEntity, boolean success, boolean wasCancelled, boolean hasContent) {
        AlertBuilder builder = new AlertBuilder(this.context);
        LayoutInflater from = LayoutInflater.from(this.context);
        M3ULoadingActivity activity = this.hostActivity;
        // Inflated against the window's root view without attaching, so the layout parameters
        // resolve while the dialog owns the view.
        View inflate = from.inflate(R.layout.dialog_rename_playlist, (ViewGroup) activity.getWindow().getDecorView().getRootView(), false);
        final EditText editText = (EditText) inflate.findViewById(R.id.etRenamePlaylistName);
        Button button = (Button) inflate.findViewById(R.id.btnCancelRename);
        final Button button2 = (Button) inflate.findViewById(R.id.btnConfirmRename);
        builder.setView(inflate);
        editText.setText(this.statusMessage);
        editText.setSelection(editText.getText().length());
        builder.params.cancelable = false;
        AppDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // The transparent window background lets the layout's own background show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        button.setOnClickListener(new PlaylistDialogClickListener(playlistEntity, this, dialog, success, wasCancelled, hasContent));
        button2.setOnClickListener(new PlaylistNameClickListener(this, dialog, editText, playlistEntity, success, wasCancelled, hasContent));
        // DialogShowListener kind 6 is attached to the confirm button before show, so it runs when
        // the dialog appears.
        dialog.setOnShowListener(new DialogShowListener(button2, 6));
        dialog.show();
    }

    /**
     * Checks the account login through getAccountInfo, blocking on the result, and throws
     * AppException with a user message and a technical detail for each kind of rejection. A
     * user_info section whose status is Banned, Disabled or Expired, or that has neither a status
     * nor a username, is rejected; a response with only a non-null server_info is accepted.
     */
    public final void authenticate(IptvApi iptvApi) throws AppException {
        try {
            JSONObject response = (JSONObject) iptvApi.getAccountInfo().get();
            if (response != null) {
                Log.d("LoadM3UTask", "Contenu de la réponse (100 premiers caractères): " +
                        response.toString().substring(0, Math.min(100, response.toString().length())));
            }
            // A null or empty object means the server gave nothing usable.
            if (response == null || response.length() == 0 || (response.length() == 2 && response.toString().equals("{}"))) {
                throw new AppException(
                        this.context.getString(R.string.text_impossible_de_se_connecter_au_serveur_id),
                        this.context.getString(R.string.text_reponse_dauthentification_nulle_ou_vide)
                );
            }
            if (response.has("user_info")) {
                JSONObject userInfo = response.getJSONObject("user_info");

                String status = userInfo.optString("status", "");
                if (status.equalsIgnoreCase("Banned")) {
                    throw new AppException(
                            this.context.getString(R.string.text_votre_compte_a_ete_suspendu),
                            this.context.getString(R.string.text_statut_du_compte, status)
                    );
                }
                if (status.equalsIgnoreCase("Disabled")) {
                    throw new AppException(
                            context.getString(R.string.text_votre_compte_est_desactive),
                            this.context.getString(R.string.text_statut_du_compte, status)
                    );
                }
                if (status.equalsIgnoreCase("Expired")) {
                    throw new AppException(
                            this.context.getString(R.string.text_votre_abonnement_a_expire),
                            this.context.getString(R.string.text_statut_du_compte, status)
                    );
                }
                // No status and no username is read as a failed login.
                if (status.isEmpty() && !userInfo.has("username")) {
                    throw new AppException(
                            this.context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect),
                            this.context.getString(R.string.text_reponse_dauthentification_incomplete)
                    );
                }
                Log.d("LoadM3UTask", "Authentification réussie avec statut: " + status);
            } else if (response.has("server_info") && !response.isNull("server_info")) {
                Log.d("LoadM3UTask", "Authentification acceptée avec server_info uniquement");
            } else {
                throw new AppException(
                        this.context.getString(R.string.text_reponse_du_serveur_invalide),
                        this.context.getString(R.string.text_pas_de_section_user_info_ni_server_info, response.toString())
                );
            }
        } catch (AppException e) {
            // Rejections built above pass through unchanged, keeping their hint for
            // isBlockedByServer.
            throw e;
        } catch (Exception e) {
            Throwable error = e;
            String message = error.getMessage();
            // A CompletionException is unwrapped once, so the message of its cause is used.
            if (error instanceof CompletionException && error.getCause() != null) {
                error = error.getCause();
                message = error.getMessage();
            }
            // The checks run in order and the first match wins: proxy blocking, then account codes
            // in the message, then the cause's network failure type, then "401" and "403" in the
            // message. For example, the message "HTTP error: 403" with no earlier match yields the
            // access-denied text.
            String userMessage;
            // get() wraps the failure in an ExecutionException, so its cause is checked too.
            if (error instanceof ProxyAuthException || error.getCause() instanceof ProxyAuthException
                    || (message != null && message.contains("HTTP_PROXY_AUTH"))) {
                userMessage = context.getString(R.string.text_connexion_bloquee_par_proxy_vpn);
            } else if (message != null && message.contains("EXPIRED_ACCOUNT")) {
                userMessage = context.getString(R.string.text_votre_abonnement_a_expire);
            } else if (message != null && message.contains("DISABLED_ACCOUNT")) {
                userMessage = context.getString(R.string.text_votre_compte_est_desactive);
            } else if (message != null && message.contains("INVALID_CREDENTIALS")) {
                userMessage = context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect);
            } else if (message != null && message.contains("AUTHENTICATION_FAILED")) {
                userMessage = context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect);
            } else if (error.getCause() instanceof UnknownHostException) {
                userMessage = context.getString(R.string.text_impossible_de_resoudre_ladresse_du_serveur);
            } else if (error.getCause() instanceof ConnectException) {
                userMessage = context.getString(R.string.text_impossible_de_se_connecter_au_serveur);
            } else if (error.getCause() instanceof SocketTimeoutException) {
                userMessage = context.getString(R.string.text_delai_de_connexion_depasse);
            } else if (message != null && message.contains("401")) {
                userMessage = context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect);
            } else if (message != null && message.contains("403")) {
                userMessage = context.getString(R.string.text_acces_refuse_par_le_serveur);
            } else {
                userMessage = context.getString(R.string.text_erreur_de_connexion_au_serveur_id);
            }
            // The raw message goes into the technical detail.
            throw new AppException(
                    userMessage,
                    this.context.getString(R.string.text_erreur_technique, message)
            );
        }
    }

    /**
     * Runs on the UI thread after cancel(). It raises the cancelled flag that the worker polls,
     * shuts the API client down if one exists, shows the cancelled status and posts
     * ModalActionRunnable kind 2 after 2000 ms. AsyncTask does not call onPostExecute for a
     * cancelled task, so this is the outcome path for a cancel.
     */
    @Override
    public final void onCancelled() {
        super.onCancelled();
        this.cancelled = true;
        IptvApi iptvApi = this.xtreamClient;
        if (iptvApi != null) {
            iptvApi.shutdown();
        }
        this.statusText.setText(this.context.getString(R.string.btn_chargement_annule));
        // new Handler() binds to this thread's looper, which is the main one.
        new Handler().postDelayed(new ModalActionRunnable(this, 2), 2000L);
    }

    /**
     * Runs on the UI thread with the Boolean from loadPlaylist: it hides the progress widgets,
     * writes a summary and picks the next step. A load that ended cancelled through the flag still
     * counts as usable when some content was written.
     */
    @Override
    public final void onPostExecute(Object result) {
        boolean hasContent;
        String message;
        Boolean success = (Boolean) result;
        this.hostActivity.findViewById(R.id.loadingModal);
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        View stopButton = this.hostActivity.findViewById(R.id.btnStopLoading);
        if (stopButton != null) {
            stopButton.setVisibility(View.GONE);
        }
        // Any written film, serie or channel makes the load count as having content.
        if (this.filmCount > 0 || this.serieCount > 0 || this.channelCount > 0 || this.epgCount > 0) {
            hasContent = true;
        } else {
            hasContent = false;
        }
        // The marker that loadPlaylist sets for rejected logins and URLs.
        boolean isAuthError = this.statusMessage != null && this.statusMessage.startsWith("AUTH_ERROR:");

        // The cancel check comes first, so a cancelled load shows the stopped counts even when the
        // result was true.
        if (this.cancelled) {
            message = String.format(Locale.getDefault(), this.context.getString(R.string.text_arrete_films_series_chaines_epg),
                    this.filmCount, this.serieCount, this.channelCount, this.epgCount);
        } else if (success.booleanValue()) {
            message = String.format(Locale.getDefault(), this.context.getString(R.string.text_termine_films_series_chaines_epg),
                    this.filmCount, this.serieCount, this.channelCount, this.epgCount);
        } else if (isAuthError) {
            String authErrorDetail = this.statusMessage.substring("AUTH_ERROR:".length());
            message = this.context.getString(R.string.text_echec_de_lauthentification);
            // UiTask kind 23 receives the detail after the prefix; for example, statusMessage
            // "AUTH_ERROR:bad login" passes "bad login".
            this.hostActivity.runOnUiThread(new UiTask(this, authErrorDetail, 23));
        } else {
            message = this.context.getString(R.string.text_erreur_lors_du_chargement);
            AppUtils.makeCustomToast(this.context, this.loadingActivity.getString(R.string.toast_vrifiez_la_connexion_et), 1).show();
        }
        TextView textView = this.statusText;
        if (textView != null) {
            textView.setText(message);
        }
        // The follow-up runs only with a playlist id and no login failure, and only after success
        // or after a flagged cancel that stored content.
        if ((success.booleanValue() || (this.cancelled && hasContent)) && this.playlistId != -1 && !isAuthError) {
            boolean loadForActivePlaylist = this.hostActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
            // Three routes: a created or recovered profile gets PlaylistLoadTask kind 0, logged as
            // the first setup; a normal add gets kind 1, both on the executor; a reload of the
            // active playlist goes straight to the delayed finish.
            if (this.userCreated && this.userId != -1) {
                Log.d("LoadM3UTask", "Premier lancement détecté (utilisateur par défaut créé), lancement du setup initial.");
                this.executor.execute(new PlaylistLoadTask(this, success, hasContent, 0));
            } else if (!loadForActivePlaylist) {
                this.executor.execute(new PlaylistLoadTask(this, success, hasContent, 1));
            } else {
                scheduleNavigation(success.booleanValue(), this.cancelled, null, this.playlistId, hasContent);
            }
            return;
        }
        // Login failure: the modal is hidden and the load button enabled again so the user can
        // retry, then ModalActionRunnable kind 1 runs after 500 ms.
        if (isAuthError) {
            M3ULoadingActivity activity = this.hostActivity;
            View loadingModal = activity.findViewById(R.id.loadingModal);

            if (loadingModal != null) {
                loadingModal.setVisibility(View.GONE);
            }
            Button mainLoadBtn = (Button) activity.findViewById(R.id.btnLoad);
            if (mainLoadBtn != null) {
                mainLoadBtn.setEnabled(true);
            }
            activity.uiHandler.postDelayed(new ModalActionRunnable(this, 1), 500L);
        } else {
            // With -1 as the playlist id, scheduleNavigation navigates only for a reload of the
            // active playlist.
            scheduleNavigation(success.booleanValue(), this.cancelled, null, -1L, hasContent);
        }
    }

    /**
     * Shows the first LoadingStatus of each update on the bar and in the status text; an empty
     * array changes nothing.
     */
    @Override
    public final void onProgressUpdate(Object[] values) {
        // Each publishProgress call in this class passes a LoadingStatus[], which becomes the
        // varargs array itself, so this cast holds.
        LoadingStatus[] loadingStatusArr = (LoadingStatus[]) values;
        if (loadingStatusArr.length > 0) {
            LoadingStatus loadingStatus = loadingStatusArr[0];
            DebugLogger.log(new StringBuilder("onProgressUpdate: [").append(loadingStatus.progress).append("%] "),
                    loadingStatus.message, "LoadM3UTask");
            ProgressBar progressBar = this.progressBar;
            if (progressBar != null) {
                progressBar.setProgress(loadingStatus.progress);
            }
            TextView textView = this.statusText;
            if (textView != null) {
                textView.setText(loadingStatus.message);
            }
        }
    }
}
