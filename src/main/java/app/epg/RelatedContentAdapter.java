package app.epg;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;
import app.util.AppUtils;
import app.util.TextScaleConfig;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;
import app.logging.DebugLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Adaptateur pour la RecyclerView affichant les contenus liés (films ou épisodes de série).
 * Chaque item affiche une vignette et un titre ; l'élément courant est mis en évidence.
 */
public final class RelatedContentAdapter extends RecyclerView.Adapter<ChannelLogoViewHolder> {

    private static final String TAG = "RelatedContentAdapter";

    public VideoPlayerActivity context;
    public VideoPlayerActivity host;
    /**
     * Owned by the adapter: updateData clears and refills it rather than keeping the caller's
     * list.
     */
    public ArrayList items;
    public String fallbackPosterUrl; // Affiche de secours, utilisée uniquement pour les épisodes
    public Object currentItem; // The current item
    /**
     * -1 means no item is highlighted.
     */
    public int selectedIndex; // Index of the current item in the list

    /**
     * Met à jour la liste d'éléments à afficher
     * @param newItems nouvelle liste
     * @param currentItem l'élément courant (mis en évidence dans la liste)
     * @param poster l'URL de l'affiche de secours pour les épisodes
     */
    public final void updateData(List newItems, Object currentItem, String poster) {
        DebugLogger.appendAndLog(new StringBuilder().append("[").append(TAG).append("] updateData appel\u00c3\u00a9e. Nouveaux items: ").append(newItems.size())
                .append(", Item actuel: ").append(currentItem).append(", Poster URL: "), poster, TAG);
        // Clearing first means that if newItems is this same list, the adapter ends up empty.
        this.items.clear();
        this.selectedIndex = -1; // Reset selection
        this.fallbackPosterUrl = poster;

        this.items.addAll(newItems); // Copy the provided list

        // Find and store the index of the current item
        this.currentItem = currentItem;

        if (this.currentItem != null) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                boolean match = false;
                // Only items of exactly the same class are compared, so a film never matches an
                // episode with the same id.
                if (item != null && this.currentItem != null && item.getClass() == this.currentItem.getClass()) {
                    if (item instanceof FilmEntity) {
                        FilmEntity film1 = (FilmEntity) item;
                        FilmEntity film2 = (FilmEntity) this.currentItem;
                        // Films match by numeric id, episodes by remoteId, which may be null on
                        // both sides and then still matches.
                        match = (film1.id == film2.id);
                    } else if (item instanceof EpisodeEntity) {
                        EpisodeEntity ep1 = (EpisodeEntity) item;
                        EpisodeEntity ep2 = (EpisodeEntity) this.currentItem;
                        match = Objects.equals(ep1.remoteId, ep2.remoteId);
                    }
                }
                if (match) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }

        // A full refresh is needed because both contents and the highlighted position may change.
        notifyDataSetChanged();
    }

    @Override public final int getItemCount() {
        int count = items.size();
        DebugLogger.logWithValue(count, new StringBuilder().append("[").append(TAG).append("] getItemCount: ").toString(), TAG);
        return count;
    }

    @Override public final void onBindViewHolder(@NonNull ChannelLogoViewHolder holder, int position) {
        DebugLogger.logWithValue(position, new StringBuilder().append("[").append(TAG).append("] onBindViewHolder pour position: ").toString(), TAG);
        Object itemToShow = items.get(position);
        String name = context.getString(R.string.text_titre_inconnu); // Default value
        String posterUrl = null; // Default value

        // -- Data extraction --
        if (itemToShow instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) itemToShow;
            name = film.name;
            // Films take the poster from the description field.
            posterUrl = film.description; // Use raw path/url from entity

        } else if (itemToShow instanceof EpisodeEntity) {
            EpisodeEntity episode = (EpisodeEntity) itemToShow;
            String episodeName = episode.getTitle();
            String part1 = String.format(Locale.getDefault(), context.getString(R.string.episode_number_format), episode.seasonNumber, episode.episodeNumber);
            // An episode without a title shows only its season and episode number; otherwise
            // number and title are combined by the format string.
            name = TextUtils.isEmpty(episodeName) ? part1 : String.format(Locale.getDefault(), context.getString(R.string.episode_title_with_number_format), part1, episodeName);
            posterUrl = episode.getThumbnailUrl(); // Use raw path/url from entity
            if (!TextUtils.isEmpty(posterUrl)) {
                Log.d(TAG, "[" + TAG + "] Utilisation URL vignette TMDB pour \u00c3\u00a9pisode: " + posterUrl);
            } else {
                // Episodes without their own image fall back to the series poster given in
                // updateData.
                posterUrl = fallbackPosterUrl; // Use the fallback poster explicitly passed
                Log.d(TAG, "[" + TAG + "] Utilisation URL poster s\u00c3\u00a9rie pour \u00c3\u00a9pisode: " + posterUrl);
            }
        }
        // -- End data extraction --

        // Set data
        holder.nameView.setText(name);

        // Apply TV UI text size
        TextScaleConfig settings = AppUtils.getUiTextSize(context);
        AppUtils.applyScaledTextSizeFromConfig(holder.nameView, settings, 3);

        // Glide loading with a gray placeholder
        ImageView logoView = holder.logoView;
        // Null or empty URL skips image loading and shows a plain gray block, the same color used
        // as placeholder and error image.
        if (posterUrl == null || posterUrl.isEmpty()) {
            logoView.setImageDrawable(new ColorDrawable(ThemeColors.resolveColor(android.R.color.darker_gray, logoView.getContext())));
        } else {
            Glide.with(logoView.getContext()).load(posterUrl)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(ROUNDED_CORNER_PX)))
                    .placeholder(new ColorDrawable(ThemeColors.resolveColor(android.R.color.darker_gray, logoView.getContext())))
                    .error(new ColorDrawable(ThemeColors.resolveColor(android.R.color.darker_gray, logoView.getContext())))
                    .into(logoView);
        }

        // Highlight the current item
        View highlightView = holder.highlight;
        // Set in both branches because holders are recycled and would otherwise keep an old
        // highlight.
        if (position == selectedIndex) {
            highlightView.setVisibility(View.VISIBLE);
        } else {
            highlightView.setVisibility(View.GONE);
        }

        // Background selector
        holder.itemView.setBackgroundResource(R.drawable.related_item_background_selector);

        // Click listener
        holder.itemView.setOnClickListener(new ClickDispatcher2(this, itemToShow, 7));

        // Focus handling
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(11));
    }

    @NonNull @Override public final ChannelLogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the related_item layout
        View v = LayoutInflater.from(context).inflate(R.layout.related_item_layout, parent, false);
        ChannelLogoViewHolder holder = new ChannelLogoViewHolder(v);
        // Get views from layout
        holder.logoView = v.findViewById(R.id.relatedItemPoster);
        holder.nameView = v.findViewById(R.id.relatedItemTitle);
        holder.highlight = v.findViewById(R.id.currentItemIndicator);
        return holder;
    }

    /** Corner radius of the related-content posters, in pixels. */
    private static final int ROUNDED_CORNER_PX = 8;
}
