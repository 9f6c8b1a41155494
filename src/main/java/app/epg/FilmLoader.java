/*
 * Loads the film for the current playback session from the database, builds its stream URL and
 * starts playback through the main handler, then requests extra details and related content. Each
 * outcome reaches the activity as a posted task: PlaybackTask on success, and PlayerTaskRunnable
 * modes 7, 8, 9 or 29 on the other paths. The session ids, playlist and resume values are fixed at
 * construction.
 */
package app.epg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.exoplayer.audio.h_2;

import app.api.IptvApi;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class FilmLoader implements Runnable {

    public final VideoPlayerActivity player;

    public final long sessionId;

    public final long sessionToken;

    public final int playlistId;

    public final boolean resumeRequested;

    public final long resumePosition;

    public final long durationMs;

    public FilmLoader(VideoPlayerActivity player, long sessionId, long sessionToken, int playlistId, boolean resumeRequested, long resumePosition, long durationMs) {
        this.player = player;
        this.sessionId = sessionId;
        this.sessionToken = sessionToken;
        this.playlistId = playlistId;
        this.resumeRequested = resumeRequested;
        this.resumePosition = resumePosition;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        long seekPosition;
        String streamUrl;
        FilmEntity film;
        Runnable playablePreviousTask;
        boolean resumeRequested = this.resumeRequested;
        long resumePosition = this.resumePosition;
        long durationMs = this.durationMs;
        String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
        VideoPlayerActivity videoPlayerActivity = this.player;
        videoPlayerActivity.getClass();
        try {
            AppDatabase database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
            long sessionId = this.sessionId;
            int playlistId = this.playlistId;
            // The lookup needs both session ids; -1 in either one means no session, film stays
            // null, and the not-found branch below is taken.
            if (sessionId != -1 && this.sessionToken != -1) {
                film = database.filmDao().findFilm(playlistId, sessionId, this.sessionToken);
            } else {
                Log.w("VideoPlayerActivity", "[PLAYER] Session IDs invalides, fallback getFilmById(filmId) (risque mélange playlists)");
                film = null;
            }
            if (film != null) {
                videoPlayerActivity.film = film;
                Log.d("VideoPlayerActivity", "FilmEntity chargé pour panneau latéral : ID=" + film.id + ", Nom=" + film.name + ", Catégorie ID=" + film.categoryId + ", Genres=" + film.getGenres() + ", Date Sortie=" + film.getDateSortie());
                // With server credentials present the URL is built from parts, e.g. server "srv/"
                // is stripped to "srv", giving "srv/movie/u/p/42.mp4" for film 42 with no
                // extension.
                String serverUrl = UrlValidationUtils.stripTrailingSlashes(videoPlayerActivity.getIntent().getStringExtra("serverUrl"));
                String username = videoPlayerActivity.getIntent().getStringExtra("username");
                String password = videoPlayerActivity.getIntent().getStringExtra("password");
                if (!TextUtils.isEmpty(serverUrl) && username != null && password != null) {
                    String extension = film.extension;
                    // A null or empty extension falls back to mp4.
                    if (extension == null || extension.isEmpty()) {
                        extension = "mp4";
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(serverUrl);
                    sb.append("/movie/");
                    sb.append(username);
                    sb.append("/");
                    sb.append(password);
                    sb.append("/");
                    sb.append(film.id);
                    sb.append(".");
                    sb.append(extension);
                    streamUrl = sb.toString();
                } else {
                    // Without server credentials the film's own URL is used, then the intent's
                    // videoUrl; a blank result ends the load with mode 7.
                    String directUrl = film.streamUrl;
                    streamUrl = (directUrl == null || directUrl.trim().isEmpty()) ? videoPlayerActivity.getIntent().getStringExtra("videoUrl") : directUrl;
                    if (streamUrl == null || streamUrl.trim().isEmpty()) {
                        Log.e("VideoPlayerActivity", "Aucune URL de stream disponible");
                        playablePreviousTask = new PlayerTaskRunnable(videoPlayerActivity, 7);
                        videoPlayerActivity.mainHandler.post(playablePreviousTask);
                        return;
                    }
                }
                seekPosition = videoPlayerActivity.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).getLong("position_" + videoPlayerActivity.keyForIndex(playlistId), 0L);
                // Playback is posted before the detail requests below start, so it does not wait
                // on them.
                videoPlayerActivity.mainHandler.post(new PlaybackTask(videoPlayerActivity, resumeRequested, resumePosition, streamUrl, durationMs));
                String apiServerUrl = videoPlayerActivity.getIntent().getStringExtra("serverUrl");
                String apiUsername = videoPlayerActivity.getIntent().getStringExtra("username");
                String apiPassword = videoPlayerActivity.getIntent().getStringExtra("password");
                // This check differs from the URL branch: it needs a non-blank username and
                // password but no server URL, and a film without them gets no further requests.
                if (apiUsername != null && !apiUsername.trim().isEmpty() && apiPassword != null && !apiPassword.trim().isEmpty()) {
                    // Errors from the VOD info request go to FilmDetailsErrorHandler through
                    // exceptionally, not to the catch block below.
                    new IptvApi(apiServerUrl, apiUsername, apiPassword).getVodInfo(film.id).thenAccept(new MultiActionConsumer(videoPlayerActivity, film, playlistId, 1)).exceptionally(new FilmDetailsErrorHandler(playlistId));
                    String categoryId = String.valueOf(film.categoryId);
                    // A category of "0", "null" or empty counts as unknown, so mode 29 is posted
                    // instead; otherwise an h_2 task runs on the background executor with the
                    // activity's current session ids.
                    if (categoryId != null && !categoryId.isEmpty() && !"null".equals(categoryId) && !"0".equals(categoryId)) {
                        long currentSessionId = videoPlayerActivity.currentSessionId;
                        long currentSessionToken = videoPlayerActivity.currentSessionToken;
                        videoPlayerActivity.backgroundExecutor.execute(new h_2(videoPlayerActivity, currentSessionId, currentSessionToken, categoryId, 9));
                    } else {
                        Log.w("VideoPlayerActivity", "[RelatedContent] ID de catégorie invalide (null ou vide)");
                        videoPlayerActivity.runOnUiThread(new PlayerTaskRunnable(videoPlayerActivity, 29));
                    }
                } else {
                    Log.d("VideoPlayerActivity", "Film M3U - utilisation des métadonnées existantes sans appel API");
                    return;
                }
            } else {
                // No matching film: mode 8 is posted and nothing else happens.
                videoPlayerActivity.mainHandler.post(new PlayerTaskRunnable(videoPlayerActivity, 8));
            }
        } catch (Exception e) {
            Log.e("VideoPlayerActivity", "Erreur lors du chargement du film", e);
            videoPlayerActivity.runOnUiThread(new PlayerTaskRunnable(videoPlayerActivity, 9));
        }
    }
}
