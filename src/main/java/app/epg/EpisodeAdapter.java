/*
 * Binds episode rows in a RecyclerView. Each row shows the episode title at a scaled text size and
 * a poster picked from several image sources. It also shows a progress bar, dimming and an
 * optional watched badge, all taken from progressMap by the episode's remoteId. The episodes list
 * and image source fields are public and are read at bind time, so the owner fills them in before
 * notifying the adapter; a null list shows no rows. Partial updates arrive as string payloads that
 * rebind only the title, poster or progress. Posters load through Glide as a main request with
 * nested thumbnail requests, and bindPoster skips the reload when a row already shows the same
 * source.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.api.TmdbApi;
import app.util.AppUtils;
import app.util.TextScaleConfig;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import com.bumptech.glide.request.RequestOptions;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EpisodeAdapter extends RecyclerView.Adapter {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EpisodeClickListener owner;
    public String backdropUrl;
    public String posterUrl;
    public String seasonImage;
    public List<EpisodeEntity> episodes;
    /**
     * Keyed by EpisodeEntity.remoteId; a missing key leaves the row with no progress bar, no badge
     * and full opacity.
     */
    public Map<String, EpisodeProgressEntity> progressMap;
    public EpisodeFocusListener focusListener;

    public EpisodeAdapter(EpisodeClickListener listener, HashMap<String, EpisodeProgressEntity> progressMap, String backdropUrl, String posterUrl) {
        this.owner = listener;
        this.progressMap = progressMap;
        this.backdropUrl = backdropUrl;
        this.posterUrl = posterUrl;
        // Stable ids let RecyclerView match rows across data changes, so getItemId must return the
        // same value for the same episode every time.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        if (episodes != null && position >= 0 && position < episodes.size()) {
            String remoteId = episodes.get(position).remoteId;
            // The id is the hash of remoteId, e.g. "12" gives 49*31+50 = 1569; out-of-range
            // positions and null remoteIds give -1.
            return remoteId != null ? remoteId.hashCode() : -1L;
        }
        return -1L;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
        FilmViewHolder holder = new FilmViewHolder(view);
        holder.poster = view.findViewById(R.id.ivEpisodePoster);
        holder.title = view.findViewById(R.id.tvEpisodeTitle);
        holder.progress = view.findViewById(R.id.progressBar);
        // The tvEpisodeWatchedBadge view is kept in subtitle, and bindProgress shows or hides it.
        holder.subtitle = view.findViewById(R.id.tvEpisodeWatchedBadge);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEpisode((FilmViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        FilmViewHolder viewHolder = (FilmViewHolder) holder;
        // Payloads come from partial notifyItemChanged calls; an empty list means a full bind.
        if (!payloads.isEmpty()) {
            EpisodeEntity episode = episodes.get(position);

            boolean hasProgressUpdate = payloads.contains("PROGRESS_ONLY");
            boolean hasImageUpdate = payloads.contains("IMAGE_ONLY");
            boolean hasContentUpdate = payloads.contains("CONTENT_ONLY");
            boolean hasFullUpdate = payloads.contains("CONTENT_AND_IMAGE");

            // A payload list holding only PROGRESS_ONLY takes the cheapest path and touches
            // neither the title nor the poster.
            if (hasProgressUpdate && !hasImageUpdate && !hasContentUpdate && !hasFullUpdate) {
                EpisodeProgressEntity progress = progressMap.get(episode.remoteId);
                bindProgress(viewHolder, progress);
                return;
            }

            // Several payloads can be merged into one list, so each flag is checked on its own;
            // CONTENT_AND_IMAGE triggers both the title step and the poster step.
            if (hasContentUpdate || hasFullUpdate) {
                viewHolder.title.setText(episode.getTitle());
                TextScaleConfig textScale = AppUtils.getUiTextSize(viewHolder.itemView.getContext());
                AppUtils.applyScaledTextSizeFromConfig(viewHolder.title, textScale, 3);
            }

            if (hasImageUpdate || hasFullUpdate) {
                bindPoster(viewHolder, episode);
            }

            if (hasProgressUpdate) {
                EpisodeProgressEntity progress = progressMap.get(episode.remoteId);
                bindProgress(viewHolder, progress);
            }

            // If any of the four known strings was present, the row is done; a list holding only
            // other values falls through to the full bind below.
            if (hasImageUpdate || hasContentUpdate || hasFullUpdate || hasProgressUpdate) {
                return;
            }
        }

        bindEpisode(viewHolder, position);
    }

    public void bindEpisode(FilmViewHolder holder, int position) {
        EpisodeEntity episode = episodes.get(position);

        holder.title.setText(episode.getTitle());
        TextScaleConfig textScale = AppUtils.getUiTextSize(holder.itemView.getContext());
        AppUtils.applyScaledTextSizeFromConfig(holder.title, textScale, 3);

        bindPoster(holder, episode);

        // Recycled holders keep the previous episode's view state, so the bar and alpha are reset
        // before bindProgress sets them for this episode.
        holder.progress.setVisibility(View.GONE);
        holder.poster.setAlpha(1.0f);

        EpisodeProgressEntity episodeProgress = progressMap.get(episode.remoteId);
        bindProgress(holder, episodeProgress);

        // Listeners are set on every bind so they capture this episode rather than the one the
        // recycled view last showed.
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener3(this, holder, 3));
        holder.itemView.setOnClickListener(new ClickDispatcher(this, episode, 12));
        holder.itemView.setOnLongClickListener(new LongClickHandler(this, episode, 2));
    }

    /**
     * An episode counts as watched if its entity says so, or if progress divided by duration
     * reaches the user's threshold percent. For example, progress 2200 and duration 2400 give
     * about 0.917, which counts as watched with a threshold of 90 (0.9) but not with 95. A null
     * entity means not watched and no bar. The method is static and uses only the holder and
     * entity passed in, so payload rebinds can call it alone.
     */
    public static void bindProgress(FilmViewHolder holder, EpisodeProgressEntity episodeProgress) {
        long progress = 0;
        long duration = 0;
        boolean isWatched = false;

        if (episodeProgress != null) {
            progress = episodeProgress.getProgress();
            duration = episodeProgress.getDuration();
            Context context = holder.itemView.getContext();
            isWatched = episodeProgress.isWatched();
            if (!isWatched) {
                long episodeDuration = episodeProgress.getDuration();
                long episodeProgressValue = episodeProgress.getProgress();
                // The ratio test runs only when both values are positive, so there is no division
                // by zero.
                if (episodeDuration > 0 && episodeProgressValue > 0) {
                    float progressPercentage = (float) episodeProgressValue / episodeDuration;
                    float thresholdPercentage = AppUtils.getWatchedMoviesThreshold(context) / 100.0f;
                    isWatched = progressPercentage >= thresholdPercentage;
                } else {
                    isWatched = episodeProgress.isWatched();
                }
            }
        }

        if (holder.subtitle != null) {
            Context context = holder.itemView.getContext();
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            // The badge stays hidden unless the watched_movies_badge_enabled preference in
            // IPTVPrefs is true and the episode counts as watched; the preference defaults to
            // false.
            boolean showWatchedBadge = prefs.getBoolean("watched_movies_badge_enabled", false);
            int badgeVisibility = (showWatchedBadge && isWatched) ? View.VISIBLE : View.GONE;
            holder.subtitle.setVisibility(badgeVisibility);
        }

        ProgressBar progressBar = holder.progress;
        // The bar appears only when both progress and duration are positive; its max and position
        // are the duration and progress cast to int.
        if (progress > 0 && duration > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax((int) duration);
            progressBar.setProgress((int) progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // Watched rows are dimmed to 70% opacity.
        float alpha = isWatched ? 0.7f : 1.0f;
        holder.poster.setAlpha(alpha);
    }

    /**
     * Sources are tried in the order episode image (from notes), series backdrop, series poster,
     * season image, and each candidate first goes through extractUrl. The chosen source is
     * recorded in holder.groupType as a kind|url key, or "empty" when there is none.
     */
    public void bindPoster(FilmViewHolder holder, EpisodeEntity episode) {
        String tmdbSeasonImage = extractUrl(seasonImage);
        String tmdbEpisodeImage = extractUrl(episode.notes);
        String tmdbBackdropImage = extractUrl(backdropUrl);
        String tmdbSeriesPoster = extractUrl(posterUrl);

        String groupType;
        if (!TextUtils.isEmpty(tmdbEpisodeImage)) {
            groupType = "thumb|" + tmdbEpisodeImage;
        } else if (!TextUtils.isEmpty(tmdbBackdropImage)) {
            groupType = "backdrop|" + tmdbBackdropImage;
        } else if (!TextUtils.isEmpty(tmdbSeriesPoster)) {
            groupType = "poster|" + tmdbSeriesPoster;
        } else if (!TextUtils.isEmpty(tmdbSeasonImage)) {
            groupType = "season|" + tmdbSeasonImage;
        } else {
            groupType = "empty";
        }

        // When the recycled view already shows a drawable for the same key, Glide is not called
        // again; only groupName moves to the new episode.
        if (TextUtils.equals(holder.groupType, groupType) && holder.poster.getDrawable() != null) {
            holder.groupName = episode.remoteId;
            return;
        }

        boolean wasBoundToSameEpisode = TextUtils.equals(holder.groupName, episode.remoteId);
        holder.groupName = episode.remoteId;
        holder.groupType = groupType;

        String thumbUrl = tmdbEpisodeImage;
        String backdropFallback = tmdbBackdropImage;
        String seriesFallback = tmdbSeriesPoster;
        String seasonFallback = tmdbSeasonImage;
        ImageView posterView = holder.poster;

        // extractUrl only returns strings starting with http, so these checks reject null and
        // empty values. Each branch passes the lower-priority sources on as fallbacks, together
        // with a desiredSize value for TmdbApi.
        if (thumbUrl != null && !thumbUrl.isEmpty() && thumbUrl.startsWith("http")) {
            loadImageWithFallbacks(posterView, thumbUrl, 4, backdropFallback, seriesFallback, seasonFallback);
            return;
        }
        if (backdropFallback != null && !backdropFallback.isEmpty() && backdropFallback.startsWith("http")) {
            // The backdrop branch passes null as the secondary URL because the backdrop is itself
            // the main URL here.
            loadImageWithFallbacks(posterView, backdropFallback, 1, null, seriesFallback, seasonFallback);
            return;
        }
        if (seriesFallback != null && !seriesFallback.isEmpty() && seriesFallback.startsWith("http")) {
            loadImageWithFallbacks(posterView, seriesFallback, 3, null, null, seasonFallback);
            return;
        }
        if (seasonFallback != null && !seasonFallback.isEmpty() && seasonFallback.startsWith("http")) {
            loadImageWithFallbacks(posterView, seasonFallback, 3, null, null, null);
            return;
        }

        // With no usable URL, the placeholder drawable is shown and no load starts.
        posterView.setImageResource(R.drawable.episode_item_background);
    }

    public static String extractUrl(String input) {
        if (input == null) return null;
        String cleanInput = input.replace("\\/", "/").replace("[", "").replace("]", "").replace("\"", "").trim();

        if (cleanInput.contains(",")) {
            String[] parts = cleanInput.split(",");
            for (String part : parts) {
                part = part != null ? part.trim() : "";
                if (part.startsWith("http://") || part.startsWith("https://")) {
                    return part;
                }
            }
        }

        if (cleanInput.startsWith("http://") || cleanInput.startsWith("https://")) {
            return cleanInput;
        }

        Matcher matcher = Pattern.compile("(https?://[^\\s,\\]\"]+)").matcher(cleanInput);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before episodes are
        // assigned.
        return episodes != null ? episodes.size() : 0;
    }

    public void setOnEpisodeFocusListener(EpisodeFocusListener listener) {
        this.focusListener = listener;
    }

    /**
     * Linear search that returns -1 when the list is null or no episode matches; remoteId must not
     * be null, since equals is called on it.
     */
    public int indexOfEpisode(String remoteId) {
        if (episodes != null) {
            for (int i = 0; i < episodes.size(); i++) {
                if (remoteId.equals(episodes.get(i).remoteId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Starts one Glide load for the main URL whose thumbnail is a chain of requests: the fallback
     * image if there is one, then a smaller TMDB variant from buildThumbnailRequest, then a
     * center-cropped copy of the main URL. Glide runs thumbnail requests in parallel with the main
     * one and shows them until the main image is ready.
     */
    public void loadImageWithFallbacks(ImageView imageView, String remoteUrl, int desiredSize, String secondaryUrl,
                                       String tertiaryUrl, String quaternaryUrl) {
        // Glide.with throws for a destroyed activity, so a finishing or destroyed host gets the
        // placeholder instead.
        if (!isActivityAlive(imageView)) {
            imageView.setImageResource(R.drawable.episode_item_background);
            return;
        }

        // Target size comes from the measured view, else the layout params, else 165 by 100 dp; at
        // density 2.0, an unmeasured view with wrap-content params gets 330 by 200 px. Only the
        // width goes into TmdbApi.resizeImageUrl, and the original URL is used if that returns an
        // empty string.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int actualWidth = Math.round(165 * imageView.getContext().getResources().getDisplayMetrics().density);
        int actualHeight = Math.round(100 * imageView.getContext().getResources().getDisplayMetrics().density);

        if (imageView.getWidth() > 0) {
            actualWidth = imageView.getWidth();
        } else if (layoutParams != null && layoutParams.width > 0) {
            actualWidth = layoutParams.width;
        }

        if (imageView.getHeight() > 0) {
            actualHeight = imageView.getHeight();
        } else if (layoutParams != null && layoutParams.height > 0) {
            actualHeight = layoutParams.height;
        }

        int[] adjustedSize = {actualWidth, actualHeight};
        String resizedUrl = TmdbApi.resizeImageUrl(desiredSize, adjustedSize[0], remoteUrl);
        if (TextUtils.isEmpty(resizedUrl)) {
            resizedUrl = remoteUrl;
        }

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .set(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION, com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_INSIDE)
                .override(adjustedSize[0], adjustedSize[1])
                .priority(com.bumptech.glide.Priority.IMMEDIATE)
                .placeholder(R.drawable.episode_item_background)
                .error(R.drawable.episode_item_background);

        com.bumptech.glide.RequestBuilder finalRequest = com.bumptech.glide.Glide.with(imageView.getContext()).load(resizedUrl)
                .apply(new RequestOptions()
                        .optionalCenterCrop()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .override(adjustedSize[0], adjustedSize[1])
                        .set(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION, com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_INSIDE)
                        .priority(com.bumptech.glide.Priority.IMMEDIATE));
        com.bumptech.glide.RequestBuilder thumbnailRequest = buildThumbnailRequest(imageView, resizedUrl, desiredSize, adjustedSize[0], adjustedSize[1]);
        if (thumbnailRequest != null) {
            // The TMDB variant becomes the outer request, and the cropped main request becomes its
            // own thumbnail.
            finalRequest = thumbnailRequest.thumbnail(finalRequest);
        }

        com.bumptech.glide.RequestBuilder fallbackRequest = null;
        // First non-empty fallback that differs from the main URL
        String fallbackUrl = null;
        int fallbackSize = 3;
        // Candidates are compared with resizedUrl, not the original remoteUrl; the secondary URL
        // gets desiredSize 1, and the others keep 3.
        if (!TextUtils.isEmpty(secondaryUrl) && !TextUtils.equals(resizedUrl, secondaryUrl)) {
            fallbackUrl = secondaryUrl;
            fallbackSize = 1;
        } else if (!TextUtils.isEmpty(tertiaryUrl) && !TextUtils.equals(resizedUrl, tertiaryUrl)) {
            fallbackUrl = tertiaryUrl;
        } else if (!TextUtils.isEmpty(quaternaryUrl) && !TextUtils.equals(resizedUrl, quaternaryUrl)) {
            fallbackUrl = quaternaryUrl;
        }

        if (!TextUtils.isEmpty(fallbackUrl)) {
            String displayUrl = TmdbApi.resizeImageUrl(fallbackSize, adjustedSize[0], fallbackUrl);
            if (TextUtils.isEmpty(displayUrl)) {
                displayUrl = fallbackUrl;
            }

            com.bumptech.glide.RequestBuilder fallbackThumbnailRequest = com.bumptech.glide.Glide.with(imageView.getContext()).load(displayUrl);
            fallbackThumbnailRequest = fallbackThumbnailRequest.apply(new RequestOptions()
                    .optionalCenterCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .override(adjustedSize[0], adjustedSize[1])
                    .set(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION, com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_INSIDE)
                    .priority(com.bumptech.glide.Priority.IMMEDIATE));
            com.bumptech.glide.RequestBuilder fallbackResizedRequest = buildThumbnailRequest(imageView, displayUrl, fallbackSize, adjustedSize[0], adjustedSize[1]);
            if (fallbackResizedRequest != null) {
                fallbackThumbnailRequest = fallbackResizedRequest.thumbnail(fallbackThumbnailRequest);
            }

            fallbackRequest = com.bumptech.glide.Glide.with(imageView.getContext()).load(displayUrl);
            fallbackRequest = fallbackRequest.apply(new RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .override(adjustedSize[0], adjustedSize[1])
                    .set(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION, com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_INSIDE)
                    .priority(com.bumptech.glide.Priority.IMMEDIATE))
                    .thumbnail(fallbackThumbnailRequest);
        }

        if (fallbackRequest != null) {
            // The fallback load becomes the outermost thumbnail layer, with the chain built above
            // as its thumbnail.
            finalRequest = fallbackRequest.thumbnail(finalRequest);
        }

        // The outer load carries the placeholder and error drawables with CENTER_INSIDE, while the
        // inner layers add optionalCenterCrop; PosterLoadListener receives all three fallback
        // URLs.
        com.bumptech.glide.Glide.with(imageView.getContext())
                .load(resizedUrl)
                .apply(options)
                .thumbnail(finalRequest)
                .listener(new PosterLoadListener(this, secondaryUrl, imageView, tertiaryUrl, quaternaryUrl))
                .into(imageView);
    }

    /**
     * Walks the ContextWrapper chain to the first Activity; a context with no Activity behind it,
     * such as the application context, counts as alive.
     */
    public static boolean isActivityAlive(ImageView imageView) {
        Activity activity = null;
        Context context = imageView.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null && activity.isFinishing()) {
            return false;
        } else if (activity != null && activity.isDestroyed()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads TmdbApi.fallbackImageUrl for TMDB URLs only. It returns null when the URL is not a
     * TMDB one, or when the derived URL is empty or equal to the input, and callers then add no
     * extra layer.
     */
    public static com.bumptech.glide.RequestBuilder buildThumbnailRequest(ImageView imageView, String remoteUrl, int desiredSize, int width, int height) {
        if (!TextUtils.isEmpty(remoteUrl) && TmdbApi.isTmdbImageUrl(remoteUrl)) {
            String thumbnailUrl = TmdbApi.fallbackImageUrl(desiredSize, width, remoteUrl);
            if (!TextUtils.isEmpty(thumbnailUrl) && !TextUtils.equals(thumbnailUrl, remoteUrl)) {
                RequestOptions thumbnailOptions = new RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .override(width, height)
                        .set(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION, com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_INSIDE)
                        .priority(com.bumptech.glide.Priority.IMMEDIATE);
                return com.bumptech.glide.Glide.with(imageView.getContext()).load(thumbnailUrl).apply(thumbnailOptions);
            }
        }
        return null;
    }
}
