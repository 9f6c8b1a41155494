/*
 * Shows a list of episodes in a RecyclerView, each row with a title, a thumbnail and a resume
 * progress bar. setEpisodes supplies the list and the season cover, and it must run before any row
 * can bind. Each bind looks up the episode id in the progress map to decide whether to show the
 * bar and whether to dim the poster. Thumbnails load through Glide with a fallback chain: episode
 * thumbnail, series backdrop, series poster, season cover, then the bundled placeholder.
 * updateEpisodeProgress triggers a partial rebind with the "PROGRESS_ONLY" payload, which
 * refreshes only the bar from whatever map updateProgressMap last installed.
 */
package com.albevo.wave_iptv;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    /**
     * Null until setEpisodes runs; getItemCount reports 0 in that case, so no bind reads it while
     * it is null.
     */
    private List<EpisodeEntity> episodes;
    private OnEpisodeClickListener onEpisodeClickListener;
    /**
     * Last image choice in the fallback chain; it is set together with the episode list and read
     * at bind time.
     */
    private String seasonCoverUrl;

    /**
     * Keyed by EpisodeEntity.getId() and never null, because null input is replaced by an empty
     * map. The adapter holds the caller's map instance, so entries the caller adds show up at the
     * next bind.
     */
    private Map<String, EpisodeProgressEntity> episodeProgressMap;
    private long activeUserId;
    private long activePlaylistId;

    /**
     * Series backdrop and poster, used as the second and third image choices when an episode has
     * no usable thumbnail.
     */
    private String fallbackBackdropUrl;
    private String fallbackPosterUrl;


    /**
     * Receives the episode of the tapped row; the click handler skips the call when no listener
     * was given.
     */
    public interface OnEpisodeClickListener {
        void onEpisodeClick(EpisodeEntity episode);
    }


    // Constructeur
    public EpisodeAdapter(OnEpisodeClickListener listener,
                          long activeUserId,
                          long activePlaylistId,
                          Map<String, EpisodeProgressEntity> initialProgressMap,
                          String fallbackBackdropUrl,
                          String fallbackPosterUrl) {
        this.onEpisodeClickListener = listener;
        this.activeUserId = activeUserId;
        this.activePlaylistId = activePlaylistId;
        // Replacing null with an empty map means later lookups and size logging never dereference
        // null.
        this.episodeProgressMap = initialProgressMap != null ? initialProgressMap : new HashMap<>();
        this.fallbackBackdropUrl = fallbackBackdropUrl;
        this.fallbackPosterUrl = fallbackPosterUrl;
        Log.d("EpisodeAdapter", "Constructor - ProgressMap size: " + this.episodeProgressMap.size());
    }


    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Utiliser le layout item_episode.xml
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        // Only reached when getItemCount is above zero, so episodes is non-null here.
        EpisodeEntity episode = episodes.get(position);
        holder.tvEpisodeTitle.setText(episode.getTitle());

        Log.d("EpisodeAdapter", "onBindViewHolder pos:" + position + " EpID:" + episode.getId() + " - ProgressMap size: " + episodeProgressMap.size());


        // Déterminer l'URL de l'image principale (vignette de l'épisode)
        String primaryImageUrl = episode.getThumbnailUrl();

        // Préparer les fallbacks
        String backdropFallbackUrl = this.fallbackBackdropUrl;
        String posterFallbackUrl = this.fallbackPosterUrl;
        // La couverture de saison est un autre fallback potentiel
        // Elle est déjà gérée par loadEpisodeImage si les autres images échouent

        loadEpisodeImage(holder.ivEpisodePoster, primaryImageUrl, backdropFallbackUrl, posterFallbackUrl);

        // Cacher la ProgressBar par défaut, elle sera affichée si nécessaire
        holder.progressBar.setVisibility(View.GONE);
        holder.ivEpisodePoster.setAlpha(1.0f); // Réinitialiser l'alpha au cas où il aurait été modifié

        // A missing entry yields null, which updateProgressBarState treats as an unwatched episode
        // with no bar.
        EpisodeProgressEntity progressEntity = episodeProgressMap.get(episode.getId());
        Log.d("EpisodeAdapter", "onBindViewHolder pos:" + position + " EpID:" + episode.getId() + " - ProgressEntity " + (progressEntity != null ? "TROUVÉE" : "NON trouvée") + ".");
        updateProgressBarState(holder, progressEntity);


        // Gérer le focus
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                holder.tvEpisodeTitle.setTextColor(holder.itemView.getContext().getResources().getColor(android.R.color.holo_blue_light));
                holder.itemView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
                holder.tvEpisodeTitle.setSelected(true); // Pour le défilement de texte si trop long
            } else {
                holder.tvEpisodeTitle.setTextColor(holder.itemView.getContext().getResources().getColor(android.R.color.white));
                holder.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                holder.tvEpisodeTitle.setSelected(false);
            }
        });


        // The lambda captures this bind's episode, so a recycled row reports the episode it
        // currently shows.
        holder.itemView.setOnClickListener(v -> {
            if (onEpisodeClickListener != null) {
                onEpisodeClickListener.onEpisodeClick(episode);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Falls back to a full bind unless the "PROGRESS_ONLY" marker from updateEpisodeProgress
        // is among the payloads. Several payloads can arrive together, so the code uses contains
        // instead of reading one entry. The partial path leaves the title, image and listeners
        // untouched.
        if (payloads.isEmpty() || !payloads.contains("PROGRESS_ONLY")) {
            onBindViewHolder(holder, position);
        } else {
            EpisodeEntity episode = episodes.get(position); // Récupérer l'épisode pour l'ID
            Log.d("EpisodeAdapter", "onBindViewHolder (PROGRESS_ONLY) Pos:" + position + " EpID:" + episode.getId() + " - ProgressMap size: " + episodeProgressMap.size());
            EpisodeProgressEntity progressEntity = episodeProgressMap.get(episode.getId());
            Log.d("EpisodeAdapter", "onBindViewHolder (PROGRESS_ONLY) Pos:" + position + " EpID:" + episode.getId() + " - ProgressEntity " + (progressEntity != null ? "TROUVÉE" : "NON trouvée") + ".");
            updateProgressBarState(holder, progressEntity);
        }
    }



    /**
     * Picks the first usable URL among thumbnail, backdrop, poster and season cover, and passes
     * only the later candidates on as fallbacks. Example: with no thumbnail and a valid backdrop,
     * the backdrop loads first and only the poster and season cover remain to retry.
     */
    private void loadEpisodeImage(ImageView imageView, String primaryThumbnailUrl, String backdropFallbackUrl, String posterFallbackUrl) {
        // Gérer les fallbacks pour l'image de l'épisode
        String effectivePosterUrl = cleanUrl(primaryThumbnailUrl);
        String effectiveBackdropUrl = cleanUrl(backdropFallbackUrl); // Backdrop de la série
        String finalPosterUrl = cleanUrl(posterFallbackUrl); // Cover de la série
        String finalSeasonUrl = cleanUrl(this.seasonCoverUrl); // Cover de la saison (si disponible)

        Log.d("EpisodeAdapter", "Loading image with fallbacks: " +
                "Primary=" + effectivePosterUrl + ", " +
                "Backdrop=" + effectiveBackdropUrl + ", " +
                "Poster=" + finalPosterUrl + ", " +
                "Season=" + finalSeasonUrl);

        // Priorité 1: Essayer de charger l'image principale de l'épisode (vignette)
        if (effectivePosterUrl != null && !effectivePosterUrl.isEmpty() && effectivePosterUrl.startsWith("http")) {
            loadImageWithGlide(imageView, effectivePosterUrl, effectiveBackdropUrl, finalPosterUrl, finalSeasonUrl);
        }
        // Priorité 2: Si pas de vignette, essayer le backdrop de la série
        else if (effectiveBackdropUrl != null && !effectiveBackdropUrl.isEmpty() && effectiveBackdropUrl.startsWith("http")) {
            loadImageWithGlide(imageView, effectiveBackdropUrl, null, finalPosterUrl, finalSeasonUrl);
        }
        // Priorité 3: Si pas de backdrop, essayer le poster de la série
        else if (finalPosterUrl != null && !finalPosterUrl.isEmpty() && finalPosterUrl.startsWith("http")) {
            loadImageWithGlide(imageView, finalPosterUrl, null, null, finalSeasonUrl);
        }
        // Priorité 4: Si pas de poster de la série, essayer la cover de la saison
        else if (finalSeasonUrl != null && !finalSeasonUrl.isEmpty() && finalSeasonUrl.startsWith("http")) {
            loadImageWithGlide(imageView, finalSeasonUrl, null, null, null);
        }
        // Sinon, utiliser le placeholder par défaut
        else {
            Log.d("EpisodeAdapter", "Aucune URL valide ou fallback, utilisation de l'image par défaut");
            // Reached when cleanUrl rejected all four candidates, so no network request is made.
            imageView.setImageResource(R.drawable.episode_item_background);
        }
    }


    /**
     * Starts one Glide load and queues the next candidate on failure. Each retry passes null for
     * every slot at or before the one it uses, so each URL is tried at most once and the chain
     * ends. DiskCacheStrategy.ALL caches both the source data and the decoded result.
     */
    private void loadImageWithGlide(ImageView imageView, String primaryUrl, String nextBackdropUrl, String nextPosterUrl, String nextSeasonUrl) {
        Glide.with(imageView.getContext())
                .load(primaryUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.episode_item_background)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                @NonNull Target<Drawable> target,
                                                boolean isFirstResource) {
                        // A posted retry runs only if the view still holds this failed request.
                        final Request failedRequest = target.getRequest();
                        // Tentative avec backdrop
                        if (nextBackdropUrl != null && !nextBackdropUrl.isEmpty() && nextBackdropUrl.startsWith("http")) {
                            // Glide rejects starting a load from inside its own listener callback,
                            // so the retry is posted to the main thread. If the row has been
                            // rebound by then, the target holds a different request and the retry
                            // is dropped.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (target.getRequest() == failedRequest)
                                    EpisodeAdapter.this.loadImageWithGlide(imageView, nextBackdropUrl, null, nextPosterUrl, nextSeasonUrl);
                            });
                            // Returning true marks the failure as handled, so Glide does not apply
                            // its own failure handling to the target and the placeholder stays
                            // until the retry replaces it.
                            return true;
                        }

                        // Tentative avec poster
                        if (nextPosterUrl != null && !nextPosterUrl.isEmpty() && nextPosterUrl.startsWith("http")) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (target.getRequest() == failedRequest)
                                    EpisodeAdapter.this.loadImageWithGlide(imageView, nextPosterUrl, null, null, nextSeasonUrl);
                            });
                            return true;
                        }

                        // Tentative avec cover de saison
                        if (nextSeasonUrl != null && !nextSeasonUrl.isEmpty() && nextSeasonUrl.startsWith("http")) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (target.getRequest() == failedRequest)
                                    EpisodeAdapter.this.loadImageWithGlide(imageView, nextSeasonUrl, null, null, null);
                            });
                            return true;
                        }

                        // Dernier recours: image par défaut
                        Log.d("EpisodeAdapter", "Plus de fallbacks, utilisation de l'image par défaut");
                        // End of the chain: the placeholder is set directly on the view because no
                        // further request follows.
                        imageView.setImageResource(R.drawable.episode_item_background);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Succès du chargement
                        return false; // Laisser Glide appliquer automatiquement
                    }
                })


                .into(imageView);
    }



    /**
     * The bar appears only when the episode is not watched and both progress and duration are
     * positive. The bar's max is the stored duration, so the units cancel out. Example: progress
     * 1200 with duration 3000 shows a bar 40% full at full opacity. A watched episode hides the
     * bar and dims the poster to 0.7 alpha.
     */
    private void updateProgressBarState(@NonNull EpisodeViewHolder holder, @Nullable EpisodeProgressEntity progressEntity) {
        boolean shouldShowProgressBar = false;
        long currentProgress = 0;
        long totalDuration = 0;
        boolean isWatched = false;

        if (progressEntity != null) {
            currentProgress = progressEntity.getProgress();
            totalDuration = progressEntity.getDuration();
            isWatched = progressEntity.isWatched();
        }

        if (!isWatched && currentProgress > 0 && totalDuration > 0) {
            shouldShowProgressBar = true;
        }

        if (shouldShowProgressBar) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax((int) totalDuration);
            holder.progressBar.setProgress((int) currentProgress);
            holder.ivEpisodePoster.setAlpha(1.0f); // Pas de dimming si non vu
        } else {
            holder.progressBar.setVisibility(View.GONE);
            if (isWatched) {
                holder.ivEpisodePoster.setAlpha(0.7f); // Dimmer l'image si l'épisode est vu
            } else {
                holder.ivEpisodePoster.setAlpha(1.0f);
            }
        }
    }


    /**
     * Normalizes a URL that arrives JSON-escaped: each "\/" becomes "/" and one pair of
     * surrounding double quotes is stripped. Returns null for an empty result or one not starting
     * with "http"; both http and https pass. Example: a quoted value with escaped slashes comes
     * back unquoted with plain slashes.
     */
    private String cleanUrl(String url) {
        if (url == null) return null;
        String cleaned = url.replace("\\/", "/");
        if (cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
            cleaned = cleaned.substring(1, cleaned.length() - 1);
        }
        return (cleaned.isEmpty() || !cleaned.startsWith("http")) ? null : cleaned;
    }


    @Override
    public int getItemCount() {
        return episodes != null ? episodes.size() : 0;
    }

    /**
     * Replaces the whole list and rebinds every row. The new season cover takes effect in those
     * binds.
     */
    public void setEpisodes(List<EpisodeEntity> episodes, String seasonCoverUrl) {
        this.episodes = episodes;
        this.seasonCoverUrl = seasonCoverUrl;
        notifyDataSetChanged();
    }

    /**
     * Met à jour la progression d'un épisode spécifique dans l'adaptateur.
     *
     * @param episodeId L'ID de l'épisode dont la progression a été mise à jour.
     * @param progress  La nouvelle position de lecture.
     */
    public void updateEpisodeProgress(String episodeId, long progress) {
        if (episodeId == null || episodes == null) {
            return;
        }
        // Linear search by id. An id not in the current list gives -1, and nothing is notified.
        int position = getEpisodePosition(episodeId);
        if (position != -1) {
            // Rebinds only this row's progress bar, which reads episodeProgressMap. The new value
            // must already be in that map when this is called.
            notifyItemChanged(position, "PROGRESS_ONLY");
        }
    }

    /**
     * Met à jour la map de progression de l'adaptateur.
     * @param newProgressMap La nouvelle map de progression.
     */
    public void updateProgressMap(Map<String, EpisodeProgressEntity> newProgressMap) {
        // Swaps the map without notifying the RecyclerView. Rows use it at their next bind, such
        // as one triggered by updateEpisodeProgress or setEpisodes.
        this.episodeProgressMap = newProgressMap != null ? newProgressMap : new HashMap<>();
        Log.d("EpisodeAdapter", "updateProgressMap - Nouvelle map reçue. Size: " + this.episodeProgressMap.size());
    }


    /**
     * Caches the poster, title and progress bar views of one item_episode row so binds avoid
     * repeated lookups.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        ImageView ivEpisodePoster;
        TextView tvEpisodeTitle;
        ProgressBar progressBar;

        public EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
            ivEpisodePoster = itemView.findViewById(R.id.ivEpisodePoster);
            tvEpisodeTitle = itemView.findViewById(R.id.tvEpisodeTitle);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }


    /**
     * Trouve la position d'un épisode dans la liste à partir de son ID.
     * @param episodeId L'ID de l'épisode à trouver.
     * @return La position de l'épisode, ou -1 si non trouvé.
     */
    public int getEpisodePosition(String episodeId) {
        // Returns the first match, so for duplicate ids the earlier row wins. Every listed episode
        // must have a non-null id for the equals call.
        if (episodes != null && episodeId != null) {
            for (int i = 0; i < episodes.size(); i++) {
                if (episodes.get(i).getId().equals(episodeId)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
