/*
 * Runnable that carries one of three jobs, chosen by kind, which each constructor fixes. Kind 0
 * runs an EPG candidate search for a channel assignment editor, kind 1 resolves an episode, its
 * stream URL and its season list for the video player, and kind 2 delivers a search result list to
 * the global search screen. The shared fields mean different things per kind, so requestId, mode,
 * payload, timestamp and flagValue must be read together with the constructor that set them. Work
 * runs on the calling thread, and results go back through runOnUiThread, a handler post or the
 * fragment's runOnUi.
 */
package app.epg;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import android.view.View;
import androidx.media3.datasource.cache.a_2;
import androidx.media3.exoplayer.audio.b_2;
import androidx.media3.exoplayer.audio.i_2;

import app.content.EpgChannelMatcher;
import app.session.SessionManager;
import app.util.CallbackRouter;
import app.util.SearchOptimizer;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

public final class BackgroundTask2 implements Runnable {
    /**
     * Set to 0, 1 or 2 by the constructors; any value other than 0 or 1 takes the search-result
     * branch in run().
     */
    public final int kind;
    /**
     * Cast in run() to the fragment, activity or optimizer type that matches kind.
     */
    public final Object target;
    /**
     * Kind 0: search sequence number compared with the fragment's searchSeq. Kind 1: series id.
     * Kind 2: minimum result count for a page to report that more results exist.
     */
    public final int requestId;
    /**
     * Kind 0: query string. Kind 1: remote episode id. Kind 2: result list.
     */
    public final Object payload;
    /**
     * Kind 0: passed to searchCandidates. Kind 1: first argument of the cache scope check and
     * lookup. Kind 2: 0 marks a first page that replaces the results; any other value is a
     * pagination callback.
     */
    public final int mode;
    /**
     * Kind 0: start time on the elapsedRealtime clock. Kind 1: playback position passed to the
     * start task. Kind 2: request id checked for staleness.
     */
    public final long timestamp;
    /**
     * Kind 0 and 1 forward it to their UI task; kind 2 uses it to force hasMore to true.
     */
    public final boolean flagValue;

    public BackgroundTask2(EpgChannelAssignmentEditorFragment fragment, int requestId, String payload, int mode, long timestamp, boolean flagValue) {
        this.kind = 0;
        this.target = fragment;
        this.requestId = requestId;
        this.payload = payload;
        this.mode = mode;
        this.timestamp = timestamp;
        this.flagValue = flagValue;
    }

    public BackgroundTask2(VideoPlayerActivity activity, int requestId, int mode, String payload, long timestamp, boolean flagValue) {
        this.kind = 1;
        this.target = activity;
        this.requestId = requestId;
        this.mode = mode;
        this.payload = payload;
        this.timestamp = timestamp;
        this.flagValue = flagValue;
    }

    public BackgroundTask2(SearchOptimizer optimizer, long timestamp, boolean flagValue, List payload, int requestId, int mode) {
        this.kind = 2;
        this.target = optimizer;
        this.timestamp = timestamp;
        this.flagValue = flagValue;
        this.payload = payload;
        this.requestId = requestId;
        this.mode = mode;
    }
    /**
     * Kind 1 work. It loads the series' episodes by season, finds the episode whose id equals
     * payload and falls back to the database when it is absent. It then picks a stream URL, starts
     * playback on the UI thread, looks up the series name and cover, and finally posts the sorted
     * list for the episode's season. Each failure path posts a PlayerTaskRunnable to the UI thread
     * instead of throwing.
     */
    private final void playEpisode() {
        int fileSize = this.requestId;
        int lastError = this.mode;
        long lastPlaybackPosition = this.timestamp;
        boolean hasAttemptedHlsResume = this.flagValue;
        String[] set = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
        VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
        videoPlayerActivity.getClass();
        try {
            Log.d("VideoPlayerActivity", "[RelatedContent] Début chargement épisodes pour série ID: " + fileSize);
            SeriesCache companion = SeriesCache.getInstance(videoPlayerActivity);
            long j = videoPlayerActivity.userId;
            long j2 = videoPlayerActivity.playlistId;
            Map<Integer, List<EpisodeEntity>> map;
            companion.getClass();
            // An invalid scope yields an empty map, so the episode can then only come from the
            // database fallback.
            if (SeriesCache.isValidScope(lastError, j, j2)) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // On the main thread the cache is read through a pool task
                    try {
                        map = (Map<Integer, List<EpisodeEntity>>) CompletableFuture.supplyAsync(() -> companion.getEpisodesMap2(lastError, j, j2)).get();
                    } catch (Exception unused) {
                        // Any failure of the pool task, including interruption of the blocked
                        // get(), degrades to an empty map rather than aborting.
                        map = new HashMap<>();
                    }
                } else {
                    map = companion.getEpisodesMap2(lastError, j, j2);
                }
            } else {
                map = new HashMap<>();
            }
            // The activity's season map is replaced even when it is empty.
            videoPlayerActivity.episodesBySeason = map;
            // This first scan only feeds the log line below; the episode that is used comes from
            // the scan that follows.
            Iterator<List<EpisodeEntity>> it = map.values().iterator();
            EpisodeEntity episodeEntity = null;
            // The break leaves only the inner loop; the outer condition then stops at the first
            // season list holding a match.
            while (episodeEntity == null && it.hasNext()) {
                for (EpisodeEntity next : it.next()) {
                    if (next.id.equals((String) this.payload)) {
                        episodeEntity = next;
                        break;
                    }
                }
            }
            if (episodeEntity != null) {
                Log.d("VideoPlayerActivity", "EpisodeEntity chargé pour panneau latéral : ID=" + episodeEntity.id + ", Saison=" + episodeEntity.season + ", Num=" + episodeEntity.episodeNumber + ", Titre=" + episodeEntity.getTitle());
            }
            String str2 = (String) this.payload;
            Iterator<List<EpisodeEntity>> it3 = map.values().iterator();
            EpisodeEntity episodeEntity2 = null;
            // Matches by remote id in map iteration order, so if the same id appeared in two
            // seasons the first one reached wins.
            while (it3.hasNext()) {
                for (EpisodeEntity next2 : it3.next()) {
                    if (next2.id.equals(str2)) {
                        episodeEntity2 = next2;
                        break;
                    }
                }
                if (episodeEntity2 != null) {
                    break;
                }
            }
            if (episodeEntity2 == null) {
                Log.w("VideoPlayerActivity", "Épisode non trouvé dans le cache, tentative de récupération directe depuis la BDD");
                try {
                    if (videoPlayerActivity.database == null) {
                        videoPlayerActivity.database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                    }
                    long j3 = videoPlayerActivity.userId;
                    long j4 = videoPlayerActivity.playlistId;
                    // -1 on either id marks it as unset; both are then taken from the session
                    // instead.
                    if (j3 == -1 || j4 == -1) {
                        SessionManager d = SessionManager.getInstance(videoPlayerActivity.getApplicationContext());
                        j3 = d.getUserId();
                        j4 = d.getPlaylistId();
                    }
                    Log.d("VideoPlayerActivity", "Recherche épisode en BDD: userId=" + j3 + ", playlistId=" + j4 + ", episodeId=" + str2);
                    episodeEntity2 = videoPlayerActivity.database.episodeDao().findByRemoteId(j3, j4, str2);
                    if (episodeEntity2 != null) {
                        Log.d("VideoPlayerActivity", "SUCCESS: Épisode récupéré depuis la BDD: " + episodeEntity2.getTitle());
                        Log.d("VideoPlayerActivity", "Épisode DirectSource: " + episodeEntity2.getDirectSource());
                        // On a database hit the season map holds only this episode under its
                        // season, so the side panel later lists just this one episode.
                        HashMap<Integer, List<EpisodeEntity>> hashMap2 = new HashMap<>();
                        videoPlayerActivity.episodesBySeason = hashMap2;
                        map = hashMap2;
                        ArrayList<EpisodeEntity> seasonEpisodes = new ArrayList<>();
                        seasonEpisodes.add(episodeEntity2);
                        hashMap2.put(episodeEntity2.season, seasonEpisodes);
                    } else {
                        Log.e("VideoPlayerActivity", "FAILURE: Épisode non trouvé en BDD avec userId=" + j3 + ", playlistId=" + j4 + ", episodeId=" + str2);
                    }
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "Erreur lors de la récupération de l'épisode depuis la BDD", e);
                }
                // Reached when neither the cache nor the database gave an episode, including when
                // the lookup threw before assigning one; tasks 18 and 19 are posted and playback
                // is not started.
                if (episodeEntity2 == null) {
                    videoPlayerActivity.runOnUiThread(new PlayerTaskRunnable(videoPlayerActivity, 18));
                    videoPlayerActivity.runOnUiThread(new PlayerTaskRunnable(videoPlayerActivity, 19));
                    return;
                }
            }
            videoPlayerActivity.episode = episodeEntity2;
            videoPlayerActivity.currentEpisode = episodeEntity2;
            String str;
            // URL priority: a non-blank videoUrl intent extra, then the episode's direct source,
            // then a URL built from the server, username and password extras.
            String stringExtra = videoPlayerActivity.getIntent().getStringExtra("videoUrl");
            if (stringExtra == null || stringExtra.trim().isEmpty()) {
                str = episodeEntity2.getDirectSource();
                if (!str.trim().isEmpty()) {
                    if (str.startsWith("https://archive.org/")) {
                        str = str.replace("https://", "http://");
                        Log.d("VideoPlayerActivity", "Fallback SSL préventif épisode: HTTPS -> HTTP pour archive.org");
                    }
                    Log.i("VideoPlayerActivity", "[URL-TRACK] Source: EpisodeEntity.getDirectSource()");
                    // Logs are capped at 50 characters; Math.min keeps substring in range for
                    // shorter URLs.
                    String substring = str.substring(0, Math.min(50, str.length()));
                    Log.i("VideoPlayerActivity", "[URL-TRACK] URL complète validée: " + substring + "...");
                    Log.i("VideoPlayerActivity", "[URL-TRACK] Protocole: " + (str.startsWith("https") ? "HTTPS" : "HTTP"));
                    Log.i("VideoPlayerActivity", "[URL-TRACK] Domaine: " + VideoPlayerActivity.extractHost(str));
                    Log.d("VideoPlayerActivity", "Utilisation URL directSource M3U pour épisode: " + substring + "...");
                } else {
                    String stripTrailingSlashes = UrlValidationUtils.stripTrailingSlashes(videoPlayerActivity.getIntent().getStringExtra("serverUrl"));
                    String stringExtra2 = videoPlayerActivity.getIntent().getStringExtra("username");
                    String stringExtra3 = videoPlayerActivity.getIntent().getStringExtra("password");
                    String b = episodeEntity2.getContainerExtension();
                    // An empty container extension defaults to mp4.
                    if (b.isEmpty()) {
                        b = "mp4";
                    }
                    // When the server, username or password extra is missing, the direct source is
                    // read again; if it is blank, task 20 is posted and playback is not started.
                    if (TextUtils.isEmpty(stripTrailingSlashes) || stringExtra2 == null || stringExtra3 == null) {
                        String d2 = episodeEntity2.getDirectSource();
                        str = d2.trim().isEmpty() ? null : d2;
                        if (str == null) {
                            Log.e("VideoPlayerActivity", "Aucune URL disponible pour l'épisode: " + episodeEntity2.id);
                            videoPlayerActivity.runOnUiThread(new PlayerTaskRunnable(videoPlayerActivity, 20));
                            return;
                        }
                        String substring2 = str.substring(0, Math.min(50, str.length()));
                        Log.w("VideoPlayerActivity", "[URL-TRACK] Source: FALLBACK - EpisodeEntity.getDirectSource()");
                        Log.w("VideoPlayerActivity", "[URL-TRACK] ATTENTION: Utilisation d'URL de fallback");
                        Log.w("VideoPlayerActivity", "[URL-TRACK] URL fallback: " + substring2 + "...");
                        Log.d("VideoPlayerActivity", "Utilisation URL de fallback pour épisode: " + substring2 + "...");
                    } else {
                        str = stripTrailingSlashes + "/series/" + stringExtra2 + "/" + stringExtra3 + "/" + episodeEntity2.id + "." + b;
                        // Credentials are masked in the logged form of the URL
                        String redacted = stripTrailingSlashes + "/series/***/***/" + episodeEntity2.id + "." + b;
                        String substring3 = redacted.substring(0, Math.min(50, redacted.length()));
                        Log.i("VideoPlayerActivity", "[URL-TRACK] Source: Construction Xtream Codes");
                        Log.i("VideoPlayerActivity", "[URL-TRACK] Serveur: " + VideoPlayerActivity.extractHost(stripTrailingSlashes));
                        Log.i("VideoPlayerActivity", "[URL-TRACK] Type: Série/Épisode");
                        Log.i("VideoPlayerActivity", "[URL-TRACK] EpisodeID: " + episodeEntity2.id);
                        Log.i("VideoPlayerActivity", "[URL-TRACK] Extension: " + b);
                        Log.i("VideoPlayerActivity", "[URL-TRACK] URL complète construite: " + substring3 + "...");
                        Log.d("VideoPlayerActivity", "Utilisation URL Xtream construite pour épisode: " + substring3 + "...");
                    }
                }
            } else {
                Log.i("VideoPlayerActivity", "[URL-TRACK] Source: INTENT directVideoUrl");
                str = stringExtra;
                String substring4 = str.substring(0, Math.min(50, str.length()));
                Log.i("VideoPlayerActivity", "[URL-TRACK] URL complète validée: " + substring4 + "...");
                Log.i("VideoPlayerActivity", "[URL-TRACK] Protocole: " + (str.startsWith("https") ? "HTTPS" : "HTTP"));
                Log.i("VideoPlayerActivity", "[URL-TRACK] Domaine: " + VideoPlayerActivity.extractHost(str));
                Log.d("VideoPlayerActivity", "Utilisation URL directe M3U pour épisode: " + substring4 + "...");
            }
            // Playback is posted before the series lookup, so a failing metadata query never
            // delays or blocks the stream.
            videoPlayerActivity.runOnUiThread(new DispatchRunnable2(videoPlayerActivity, lastPlaybackPosition, hasAttemptedHlsResume, str, 5));
            ArrayList<EpisodeEntity> arrayList = new ArrayList<>();
            int i = episodeEntity2.season;
            String str3;
            String str4;
            String str5;
            try {
                AppDatabase database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                long resolvedPlaylistId = VideoPlayerActivity.toSecondKey(episodeEntity2.userId);
                long resolvedChannelId = VideoPlayerActivity.toFirstKey(episodeEntity2.playlistId);
                SerieEntity findSerie = null;
                // The series is queried only when both derived keys differ from -1; otherwise the
                // cover and name stay null.
                if (resolvedPlaylistId != -1L && resolvedChannelId != -1L) {
                    findSerie = database.serieDao().findSerieById(fileSize, resolvedPlaylistId, resolvedChannelId);
                }
                // The cover goes to the side panel, and the series name is used both as artist and
                // as content title.
                str3 = findSerie != null ? findSerie.cover : null;
                str4 = findSerie != null ? findSerie.name : null;
                str5 = findSerie != null ? findSerie.name : null;
            } catch (Exception e2) {
                Log.e("VideoPlayerActivity", "[RelatedContent] Erreur récupération poster série", e2);
                str3 = null;
                str4 = null;
                str5 = null;
            }
            // Empty names leave the activity's existing artist and title untouched.
            if (!TextUtils.isEmpty(str4)) {
                videoPlayerActivity.artist = str4;
                videoPlayerActivity.handler.post(new PlayerTask(videoPlayerActivity, str4, 6));
            }
            if (!TextUtils.isEmpty(str5)) {
                videoPlayerActivity.contentTitle = str5;
            }
            int i2 = episodeEntity2.season;
            videoPlayerActivity.handler.post(new VideoPlayerTask(videoPlayerActivity, i2, 1));
            // The season list is copied from the map in use (possibly the single-episode map) and
            // sorted with comparator a_2(23); a missing season key leaves it empty.
            if (map.containsKey(i)) {
                arrayList.addAll(map.get(i));
                Collections.sort(arrayList, new a_2(23));
            }
            videoPlayerActivity.runOnUiThread(new i_2(24, videoPlayerActivity, arrayList, episodeEntity2, str3));
        } catch (Exception e3) {
            e3.printStackTrace();
            videoPlayerActivity.runOnUiThread(new PlayerTaskRunnable(videoPlayerActivity, 22));
        }
    }
    @Override
    public final void run() {
        Object obj = this.payload;
        long j = this.timestamp;
        Object obj2 = this.target;
        // kind selects the task chosen by the constructor
        switch (this.kind) {
            case 0:
                int i = this.requestId;
                String str = (String) obj;
                int i2 = this.mode;
                boolean z = this.flagValue;
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment = (EpgChannelAssignmentEditorFragment) obj2;
                epgChannelAssignmentEditorFragment.getClass();
                try {
                    // A result is searched and posted only if the thread is not interrupted and
                    // requestId still matches the fragment's searchSeq; a superseded
                    // request is dropped silently.
                    if (!Thread.currentThread().isInterrupted() && i == epgChannelAssignmentEditorFragment.searchSeq) {
                        EpgChannelMatcher epgChannelMatcher = epgChannelAssignmentEditorFragment.epgMatcher;
                        long j2 = epgChannelAssignmentEditorFragment.userId;
                        long j3 = epgChannelAssignmentEditorFragment.playlistId;
                        // Elapsed time is now minus the start: a start of 10000 ms and a current
                        // time of 10350 ms report 350 ms.
                        ArrayList searchCandidates = epgChannelMatcher.searchCandidates(epgChannelAssignmentEditorFragment.localChannelId, i2, j2, j3, str);
                        epgChannelAssignmentEditorFragment.runOnUi(new ResultUpdateTask(epgChannelAssignmentEditorFragment, i, searchCandidates, str, SystemClock.elapsedRealtime() - j, z));
                    }
                    return;
                } catch (CancellationException unused) {
                    return;
                } catch (Exception unused2) {
                    epgChannelAssignmentEditorFragment.runOnUi(new b_2(epgChannelAssignmentEditorFragment, i, 4));
                    return;
                }
            case 1:
                playEpisode();
                return;
            default:
                // The first staleness check uses the optimizer; the activity then applies its own
                // latest-request and all-mode checks.
                if (((SearchOptimizer) obj2).isCurrent(j)) {
                    boolean z2 = this.flagValue;
                    boolean z3 = true;
                    List resultList = (List) obj;
                    // hasMore is flagValue or size >= requestId: with requestId 20 and flagValue
                    // false, 15 results give false and 20 give true; with flagValue true it is
                    // true for any size.
                    if (!z2 && resultList.size() < this.requestId) {
                        z3 = false;
                    }
                    boolean z4 = this.mode == 0;
                    // The adapter and view model receive a copy, so later changes to the payload
                    // list do not reach them.
                    ArrayList newList = new ArrayList(resultList);
                    CallbackRouter onResult = ((SearchOptimizer) obj2).listener;
                    onResult.getClass();
                    int requestId = GlobalSearchActivity.STATE_IDLE;
                    GlobalSearchActivity context = (GlobalSearchActivity) onResult.target;
                    if (!context.isLatestRequest(j)) {
                        Log.d("GlobalSearchActivity", "RÃ©sultats ignorÃ©s car requÃªte pÃ©rimÃ©e (requestId=" + j + ")");
                        return;
                    }
                    if (context.allMode) {
                        Log.d("GlobalSearchActivity", "Callback SearchOptimizer ignorÃ© (mode sectionnÃ© all actif, requestId=" + j + ")");
                        return;
                    }
                    // A first page clears loading, replaces the results and switches between the
                    // empty state and the list.
                    if (z4) {
                        context.setLoadingVisible(false);
                        context.searchInProgress = false;
                        context.searchViewModel.setValue(newList);
                        SearchResultAdapter searchResultAdapter = context.resultAdapter;
                        if (searchResultAdapter != null) {
                            searchResultAdapter.hasMore = z3;
                        }
                        if (newList.isEmpty()) {
                            context.showEmptyState(context.getEmptyMessage());
                        } else {
                            context.resultsList.setVisibility(View.VISIBLE);
                            context.emptyStateContainer.setVisibility(View.GONE);
                        }
                        SearchResultAdapter searchResultAdapter2 = context.resultAdapter;
                        if (searchResultAdapter2 != null) {
                            searchResultAdapter2.setLoading(false);
                            return;
                        }
                        return;
                    }
                    // Pagination callbacks only update hasMore, since loadMoreResults appends the
                    // items itself.
                    SearchResultAdapter searchResultAdapter3 = context.resultAdapter;
                    if (searchResultAdapter3 != null) {
                        searchResultAdapter3.hasMore = z3;
                    }
                    Log.d("GlobalSearchActivity", "Pagination callback ignoree (geree par loadMoreResults), requestId=" + j);
                    return;
                }
                return;
        }
    }
}
