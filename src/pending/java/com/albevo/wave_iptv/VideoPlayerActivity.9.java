package com.albevo.wave_iptv;

import android.net.Uri;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.ExoPlayer;

import app.analytics.PlaybackTracker;

import com.bumptech.glide.RequestBuilder;

import framerate.FrameRateEstimator;

import app.epg.PlaybackSession;
import app.epg.PlayerTaskRunnable;
import app.epg.PlaybackWatchdog;
import app.epg.PlayerTask;
import app.epg.VideoPlayerTask;
import epg.ProgressSaveTask;
import app.epg.PlayerTickTask;
import app.epg.EpisodeNavigationTask;
import app.epg.RelatedContentAdapter;
import epg.ToastUtils;
import app.epg.PlayerActionTask3;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.UrlValidationUtils;
import app.util.OverlayHost;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {

    public TextView titleView;
    public TextView player_video_info;
    public ExoPlayer player;

    public View infoBanner;
    public final Handler handler = new Handler();
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    public float currentFps;
    public final PlaybackTracker playbackState;
    public long userId, playlistId;
    public PlaybackSession frameRateHelper;
    public boolean afrInterrupted = false;
    public boolean afrWasPlaying = false;
    public long afrPendingPosition = C.TIME_UNSET;
    public long afrResumePosition = 0L;

    public boolean autoSubtitlesEnabled;
    public boolean isChangingEpisode; // Flag pour détecter les changements d'épisode

    public PlaybackWatchdog autoplayFallback;

    // === Pour sauvegarde précise lors des changements d'épisode ===
    public long lastProgressTime; // Dernière position connue
    public long lastAudioCheck; // Dernière durée connue

    public FilmEntity film;
    public View filmInfoPanel;
    public EpisodeEntity episode;
    public RelatedContentAdapter relatedAdapter;
    public Map<Integer, List<EpisodeEntity>> episodesBySeason; // ex: {1: [ep1, ep2, ...], 2: [ep1, ep2, ...]}
    public boolean isSeries;
    public PlayerTaskRunnable autoHideTask;

    public long bufferedPositionMs;
    public boolean autoPlay;
    public FrameRateEstimator channelAdapter;
    public String episodeId;
    public String artist;
    public String contentTitle;
    public String currentMimeType;
    public String selectedSubtitleLabel;
    public String selectedSubtitleId;
    public String currentUri;
    public int currentIndex;
    public PlayerTickTask delayedTask;
    public final PlayerTickTask audioFactory;
    public MediaItem.SubtitleConfiguration subtitleConfig;
    public final PlayerTickTask hideControlsRunnable;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ExecutorService backgroundExecutor2;
    public ExecutorService backgroundExecutor3;
    public float lockedRefreshRate;

    public boolean errorDisplayed;
    public String lastErrorMessage;

    /**
     * Joue l'épisode spécifié en mettant à jour l'UI et l'état
     */
    public final void playEpisode(EpisodeEntity newEpisode) {
        try {
            // Sauvegarder le focus actuel (stocker l'ID seulement)
            int currentFocusViewId = -1;
            android.view.View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                try {
                    currentFocusViewId = currentFocus.getId();
                } catch (Exception ignored) {
                    currentFocusViewId = -1;
                }
            }

            // Sauvegarder la progression de l'épisode actuel avant de changer
            if (episode != null && player != null && userId != -1L && playlistId != -1L) {
                final long currentPosition = player.getCurrentPosition();
                final long currentDuration = player.getDuration();

                // Utiliser les dernières valeurs connues en priorité
                final long positionToSave = (lastProgressTime > 0L && lastAudioCheck > 0L)
                        ? lastProgressTime
                        : currentPosition;
                final long durationToSave = (lastProgressTime > 0L && lastAudioCheck > 0L)
                        ? lastAudioCheck
                        : currentDuration;

                // The saved position is clamped against the duration, but the watched flag is
                // computed from the unclamped position.
                final long finalPosition = clampPosition(positionToSave, durationToSave);
                final long finalDuration = durationToSave;
                final boolean finalWatched = isWatchedProgress(positionToSave, durationToSave);
                final String finalEpisodeId = episode.id;
                final int finalSeason = episode != null ? episode.seasonNumber : 0;
                final int finalEpisodeNum = episode != null ? episode.episodeNumber : 0;
                final String finalSeriesId = episode != null ? episode.getSeriesId() : "";

                Log.d("VideoPlayerActivity", String.format("Sauvegarde de la progression pour l'épisode %s avant changement: %d/%d ms (vu: %b)",
                        finalEpisodeId, finalPosition, finalDuration, finalWatched));

                // The save runs on the single-thread executor, so it is queued before the
                // PlayerTask submitted later in this method and runs ahead of it.
                backgroundExecutor.execute(new ProgressSaveTask(
                        this,
                        finalEpisodeId,
                        finalPosition,
                        finalDuration,
                        finalWatched,
                        finalSeriesId,
                        finalSeason,
                        finalEpisodeNum,
                        0));

                // Réinitialiser pour le nouvel épisode
                lastProgressTime = C.TIME_UNSET;
                lastAudioCheck = C.TIME_UNSET;
            }

            // Mettre à jour l'épisode courant
            episode = new EpisodeEntity();
            episode.id = newEpisode.id;
            episode.title = newEpisode.getTitle();
            episode.seasonNumber = newEpisode.seasonNumber;
            episode.episodeNumber = newEpisode.episodeNumber;
            episode.seriesId = newEpisode.getSeriesId();
            episode.extension = newEpisode.getExtension();
            episode.rating = newEpisode.rating;
            episode.duration = newEpisode.duration;
            episode.releaseDate = newEpisode.getReleaseDate();
            episode.coverUrl = newEpisode.getCoverUrl();
            episode.resumePosition = 0L;
            episode.watched = false;
            episodeId = episode.id;

            selectSeason(episode.seasonNumber);

            // Construire l'URL du flux pour l'épisode
            String serverUrl = UrlValidationUtils.stripTrailingSlashes(getIntent().getStringExtra("serverUrl"));
            String username = getIntent().getStringExtra("username");
            String password = getIntent().getStringExtra("password");
            // The stream URL has the form serverUrl/series/username/password/id.extension, with
            // the credentials taken from the launching intent; trailing slashes are stripped from
            // the server URL first so the path doesn't get a double slash.
            String newStreamUrl = serverUrl + "/series/" + username + "/" + password + "/" + episode.id + "."
                    + episode.getExtension();

            runOnUiThread(new PlayerActionTask3(this, 9));
            // With no player yet, loadStream handles the whole setup; otherwise the existing
            // player is stopped and cleared and gets a new item, so it is reused.
            if (player == null) {
                loadStream(newStreamUrl);
            } else {
                player.stop();
                player.clearMediaItems();

                // Déterminer le type MIME basé sur l'extension
                String ext = episode.getExtension().toLowerCase();
                String mime;
                switch (ext) {
                    case "mkv":
                        mime = "video/x-matroska";
                        break;
                    case "avi":
                        mime = "video/x-msvideo";
                        break;
                    case "ts":
                        mime = "video/MP2T";
                        break;
                    case "m3u8":
                        mime = "application/x-mpegURL";
                        break;
                    case "mp4":
                    default:
                        mime = "video/mp4";
                        break;
                }

                currentUri = newStreamUrl;
                currentMimeType = mime;
                // The subtitle selection is cleared so a track picked for the previous episode is
                // not carried over to the new stream.
                selectedSubtitleLabel = null;
                subtitleConfig = null;
                selectedSubtitleId = null;

                // Reconstruire le MediaItem en conservant le tag pour l'extracteur auto
                MediaItem newItem = buildMediaItem(newStreamUrl, mime, null);
                player.setMediaItem(newItem);
                player.setPlayWhenReady(true);
                applySubtitleSelection(null, false);
            }

            // Mettre à jour l'adaptateur immédiatement avec la saison correcte
            if (relatedAdapter != null && episodesBySeason != null) {
                List<EpisodeEntity> seasonEpisodes = episodesBySeason.get(episode.seasonNumber);
                String ratingFromDb = null;
                String seriesNameFromDb = null;
                String originalNameFromDb = null;
                try {
                    AppDatabase db = AppDatabase.getInstance(getApplicationContext());
                    // Series metadata is looked up synchronously on this thread. Any failure is
                    // ignored and leaves the values null, so the artist, title and adapter rating
                    // simply keep their previous values or stay empty.
                    SerieEntity se = findSerie(db, episode.getSeriesId(), episode.userId, episode.playlistId);
                    if (se != null) {
                        ratingFromDb = se.rating;
                        seriesNameFromDb = se.name;
                        originalNameFromDb = se.originalName;
                    }
                } catch (Exception ignore) {
                }
                if (!TextUtils.isEmpty(seriesNameFromDb)) {
                    this.artist = seriesNameFromDb;
                }
                if (!TextUtils.isEmpty(originalNameFromDb)) {
                    this.contentTitle = originalNameFromDb;
                }
                if (seasonEpisodes != null) {
                    relatedAdapter.updateData(seasonEpisodes, episode, ratingFromDb);
                }
                if (!TextUtils.isEmpty(seriesNameFromDb)) {
                    updateSeriesTitle(seriesNameFromDb);
                }
            }

            // Restaurer le focus une fois le nouvel épisode chargé
            if (currentFocusViewId != -1) {
                // Focus is restored by view ID after 500 ms, giving the adapter update time to
                // rebind its views; the ID is stored rather than the View because the old view may
                // be recycled.
                handler.postDelayed(new VideoPlayerTask(this, currentFocusViewId, 6), 500L);
            }
            backgroundExecutor.execute(new PlayerTask(this, episode.id, 11));
            handler.post(new PlayerActionTask3(this, 10));
            runOnUiThread(new EpisodeNavigationTask(this, newEpisode, 1));

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the episode-change flag is cleared here. On success it is left set,
            // so something else has to reset it.
            Toast.makeText(this, getString(R.string.toast_erreur_lors_du_changement_dpisode), Toast.LENGTH_SHORT)
                    .show();
            // Réinitialiser le flag de changement d'épisode
            isChangingEpisode = false;
        }
    }

    /**
     * Affiche les informations du film dans le panel
     */
    public final void bindFilmDetails() {
        if (filmInfoPanel == null || film == null)
            return;
        ImageView filmPoster = (ImageView) filmInfoPanel.findViewById(R.id.filmPoster);
        TextView filmTitle = (TextView) filmInfoPanel.findViewById(R.id.filmTitle);
        RatingBar filmRatingBar = (RatingBar) filmInfoPanel.findViewById(R.id.filmRatingBar);
        TextView filmRatingValue = (TextView) filmInfoPanel.findViewById(R.id.filmRatingValue);
        View ratingContainer = (LinearLayout) filmInfoPanel.findViewById(R.id.ratingContainer);
        TextView filmDuration = (TextView) filmInfoPanel.findViewById(R.id.filmDuration);
        TextView filmReleaseDate = (TextView) filmInfoPanel.findViewById(R.id.filmReleaseDate);
        TextView filmGenres = (TextView) filmInfoPanel.findViewById(R.id.filmGenres);
        TextView filmDirector = (TextView) filmInfoPanel.findViewById(R.id.filmDirector);
        TextView filmCast = (TextView) filmInfoPanel.findViewById(R.id.filmCast);
        TextView filmSynopsis = (TextView) filmInfoPanel.findViewById(R.id.filmSynopsis);
        filmTitle.setText(film.name);
        filmTitle.setSelected(true);
        if (film.rating != null && !film.rating.isEmpty()) {
            try {
                float rating = Float.parseFloat(film.rating);
                // The rating is read on a 0–10 scale and halved for the bar, so "7.4" shows 3.7
                // stars and the text "7.4/10". A value that won't parse hides the whole container.
                filmRatingBar.setRating(rating / 2.0f);
                filmRatingValue.setText(String.format(Locale.getDefault(), "%.1f/10", rating));
                ratingContainer.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                ratingContainer.setVisibility(View.GONE);
            }
        } else {
            ratingContainer.setVisibility(View.GONE);
        }
        if (film.duration != null && !film.duration.isEmpty()) {
            filmDuration.setText(film.duration);
            filmDuration.setVisibility(View.VISIBLE);
        } else {
            filmDuration.setVisibility(View.GONE);
        }
        if (film.releaseDate != null && !film.releaseDate.isEmpty()) {
            bindDateText(filmReleaseDate, film.releaseDate);
        } else {
            filmReleaseDate.setVisibility(View.GONE);
        }
        if (film.genre != null && !film.genre.isEmpty()) {
            filmGenres.setText(film.genre);
            filmGenres.setVisibility(View.VISIBLE);
        } else {
            filmGenres.setVisibility(View.GONE);
        }
        if (film.director != null && !film.director.isEmpty()) {
            filmDirector.setText(film.director);
            filmDirector.setVisibility(View.VISIBLE);
        } else {
            filmDirector.setVisibility(View.GONE);
        }
        if (film.cast != null && !film.cast.isEmpty()) {
            // Cast is split on commas and at most the first three names are shown; for example,
            // "A, B, C, D" becomes "A, B, C".
            String[] cast = film.cast.split(",");
            StringBuilder castText = new StringBuilder();
            // Au plus trois acteurs affichés
            for (int i = 0; i < Math.min(3, cast.length); i++) {
                if (i > 0)
                    castText.append(", ");
                castText.append(cast[i].trim());
            }
            filmCast.setText(castText.toString());
            filmCast.setVisibility(View.VISIBLE);
        } else {
            filmCast.setVisibility(View.GONE);
        }
        if (film.plot != null && !film.plot.isEmpty()) {
            filmSynopsis.setText(film.plot);
        } else {
            // Unlike the other fields, the synopsis is only hidden and is never set back to
            // VISIBLE here, so once hidden it stays hidden for later films unless something else
            // resets it.
            filmSynopsis.setVisibility(View.GONE);
        }
        if (film.posterUrl != null && !film.posterUrl.isEmpty()) {
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.c_2.c(this)
                    .e(this)
                    .m(film.posterUrl)
                    .f(x4.j.d))
                    .i(R.drawable.placeholder_movie))
                    .s(R.drawable.placeholder_movie))
                    .T(g5.b_2.b())
                    .N(filmPoster);
        }
        onFilmDetailsBound();
    }

    /**
     * Construit un MediaItem avec le tag auto-extractor.
     */
    public final MediaItem buildMediaItem(String uri, String mimeType,
            MediaItem.SubtitleConfiguration subtitle) {
        // Every item carries the "auto-extractor" tag. Its media ID and metadata are taken from
        // the current state at the moment it is built, so episode and artist must already be
        // updated before this is called.
        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(uri)
                .setTag("auto-extractor")
                .setMediaId(getMediaId())
                .setMediaMetadata(buildMediaMetadata());
        // An empty MIME type is left unset so the player detects the format itself.
        if (!TextUtils.isEmpty(mimeType)) {
            builder.setMimeType(mimeType);
        }
        if (subtitle != null) {
            builder.setSubtitleConfigurations(Collections.singletonList(subtitle));
        }
        return builder.build();
    }

    /**
     * This uses the first configured locale and falls back to the JVM default if the list is empty
     * or unavailable.
     */
    public final Locale getDeviceLocale() {
        try {
            LocaleList locales = getResources().getConfiguration().getLocales();
            if (locales != null && !locales.isEmpty()) {
                return locales.get(0);
            }
        } catch (Exception ignored) {
        }
        return Locale.getDefault();
    }

    /**
     * Joue l'épisode suivant dans la saison
     */
    public final void playNextEpisode() {
        // This guard is checked again below: if findNextEpisode still returns null, the
        // episode-change flag is reset here, because playEpisode is not reached to do it.
        if (!hasNextEpisode2()) {
            ToastUtils.showPlayerToast(this, R.string.toast_pas_dpisode_suivant_disponible, this, 0);
            return;
        }

        EpisodeEntity nextEpisode = findNextEpisode();
        if (nextEpisode != null) {
            Log.d("VideoPlayerActivity", "playNextEpisode: Épisode suivant trouvé - ".concat(nextEpisode.getTitle()));
            nextEpisode.resumePosition = 0L; // Commencer depuis le début du nouvel épisode

            // The player is stopped before playEpisode is called, so it reads the position of a
            // stopped player. The saved progress therefore relies mostly on the last known values
            // cached beforehand.
            if (player != null) {
                player.stop();
            }
            playEpisode(nextEpisode);
        } else {
            Log.e("VideoPlayerActivity", "playNextEpisode: Épisode suivant non trouvé bien que hasNextEpisode() = true");
            ToastUtils.showPlayerToast(this, R.string.toast_erreur_lors_du_chargement_de_lpisode_suivant, this, 0);
            isChangingEpisode = false;
        }
    }

    /**
     * Met à jour la fréquence d'images détectée à partir du format vidéo
     */
    public final void onVideoFormatChanged(Format format) {
        float reportedFps = resolveFrameRate(format);
        // Invalid rates are dropped before being reported to the estimator or the display.
        if (!isValidFrameRate(reportedFps)) {
            return;
        }

        Log.d("VideoPlayerActivity", "[FPS] Détecté via format/cache: " + reportedFps);

        if (channelAdapter != null) {
            channelAdapter.reportFrameRate(reportedFps);
        }

        // The estimator receives the raw rate, while the display uses the snapped value.
        float displayFps = snapFrameRate(reportedFps);
        if (Float.compare(currentFps, displayFps) == 0) {
            return;
        }
        // This hysteresis ignores changes of less than 0.75 fps once a valid rate is shown; for
        // example, a move from 25.0 to 25.5 is ignored, but 25.0 to 29.97 is applied.
        if (isValidFrameRate(currentFps) && Math.abs(currentFps - displayFps) < 0.75f) {
            return;
        }

        currentFps = displayFps;
        updateVideoInfo();
        onFrameRateChanged("format", displayFps);
    }

    public final MediaMetadata buildMediaMetadata() {
        MediaMetadata.Builder md = new MediaMetadata.Builder();
        if (isSeries) {
            String seriesName = null;
            if (!TextUtils.isEmpty(artist)) {
                seriesName = artist;
            }
            String epTitle = null;
            String epDesc = null;
            String cover = null;
            if (episode != null) {
                epTitle = formatEpisodeTitle(episode.seasonNumber, episode.episodeNumber, seriesName, episode.getTitle());
                epDesc = !TextUtils.isEmpty(episode.getDescription()) ? episode.getDescription() : episode.getTitle();
                cover = episode.getCoverUrl();
            }
            // The on-screen title is used when no episode title could be built.
            if (TextUtils.isEmpty(epTitle) && titleView != null) {
                epTitle = titleView.getText().toString();
            }
            if (!TextUtils.isEmpty(epTitle)) {
                md.setTitle(epTitle);
                md.setDisplayTitle(epTitle);
            }
            if (!TextUtils.isEmpty(seriesName)) {
                md.setArtist(seriesName);
                md.setSubtitle(seriesName);
            }
            if (!TextUtils.isEmpty(epDesc)) {
                md.setDescription(epDesc);
            }
            Uri artworkUri = null;
            if (!TextUtils.isEmpty(cover)) {
                try {
                    // An artwork URI that fails to parse is only logged; the metadata is still
                    // built without artwork.
                    artworkUri = Uri.parse(cover);
                } catch (Exception e) {
                    Log.w("VideoPlayerActivity", "Invalid artwork URI for MediaSession", e);
                }
            }
            if (artworkUri != null) {
                md.setArtworkUri(artworkUri);
            }
        } else {
            // Film : aligné sur le pattern série (setTitle + setDisplayTitle)
            String title = null;
            String filmDesc = null;
            String cover = null;
            if (film != null) {
                title = film.name;
                filmDesc = film.plot;
                cover = film.posterUrl;
            }
            if (TextUtils.isEmpty(title) && titleView != null) {
                title = titleView.getText().toString();
            }
            if (!TextUtils.isEmpty(title)) {
                md.setTitle(title);
                md.setDisplayTitle(title);
            }
            if (!TextUtils.isEmpty(filmDesc)) {
                md.setDescription(filmDesc);
            }
            Uri artworkUri = null;
            if (!TextUtils.isEmpty(cover)) {
                try {
                    artworkUri = Uri.parse(cover);
                } catch (Exception e) {
                    Log.w("VideoPlayerActivity", "Invalid artwork URI for MediaSession", e);
                }
            }
            if (artworkUri != null) {
                md.setArtworkUri(artworkUri);
            }
        }
        return md.build();
    }

    /**
     * Joue l'épisode précédent
     */
    public final void playPreviousEpisode() {
        if (!hasPreviousEpisode()) {
            return;
        }

        // Stratégie 1: Chercher d'abord dans la même saison
        EpisodeEntity previousEpisode = null;

        if (episode != null && episodesBySeason != null) {
            int currentSeason = episode.seasonNumber;
            int currentEpisodeNum = episode.episodeNumber;
            List<EpisodeEntity> currentSeasonEpisodes = episodesBySeason.get(currentSeason);

            // Chercher l'épisode précédent dans la même saison
            if (currentSeasonEpisodes != null) {
                EpisodeEntity closestPrevious = null;
                // Starting at 0, this keeps the highest episode number below the current one;
                // episodes numbered 0 or lower are never chosen.
                int maxPreviousEpisodeNum = 0;

                for (EpisodeEntity ep : currentSeasonEpisodes) {
                    if (ep.episodeNumber < currentEpisodeNum && ep.episodeNumber > maxPreviousEpisodeNum) {
                        maxPreviousEpisodeNum = ep.episodeNumber;
                        closestPrevious = ep;
                    }
                }

                if (closestPrevious != null) {
                    previousEpisode = closestPrevious;
                }
            }

            // Stratégie 2: Si pas d'épisode précédent dans la même saison,
            // chercher dans la saison précédente
            if (previousEpisode == null) {
                List<Integer> seasonNumbers = new ArrayList<>(episodesBySeason.keySet());
                Collections.sort(seasonNumbers);

                // Trouver la saison avant la saison actuelle
                for (int i = 0; i < seasonNumbers.size(); i++) {
                    // Season numbers are boxed Integers compared against an int, so == unboxes and
                    // compares values.
                    if (seasonNumbers.get(i) == currentSeason) {
                        // For the first season there is no earlier season, and previousEpisode
                        // stays null.
                        if (i > 0) {
                            int previousSeasonNum = seasonNumbers.get(i - 1);
                            List<EpisodeEntity> lastSeasonEpisodes = episodesBySeason.get(previousSeasonNum);
                            if (lastSeasonEpisodes != null && !lastSeasonEpisodes.isEmpty()) {
                                // Prendre le premier épisode après tri
                                Collections.sort(lastSeasonEpisodes, new androidx.media3.datasource.cache.a_2(22));
                                previousEpisode = lastSeasonEpisodes.get(0);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // When nothing is found, nothing happens and no message is shown.
        if (previousEpisode != null) {
            playEpisode(previousEpisode);
        }
    }

}
