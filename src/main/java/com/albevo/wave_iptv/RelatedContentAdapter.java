/*
 * Shows a list of related films or episodes with a poster and title, and marks the one that is
 * currently playing. updateData replaces the whole list, finds the playing item's position by
 * comparing ids, and stores an optional series poster URL. onBindViewHolder then reads that index
 * and that URL for each row. A click on a row hands the bound item back through
 * OnItemClickListener. Items that are neither FilmEntity nor EpisodeEntity show the default
 * unknown-title text and a gray poster.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RelatedContentAdapter extends RecyclerView.Adapter<RelatedContentAdapter.ViewHolder> {

    private static final String TAG = "RelatedContentAdapter";

    /**
     * Holds FilmEntity and EpisodeEntity objects mixed together; it is cleared and refilled in
     * place and never replaced.
     */
    private List<Object> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;
    private Object currentItemInPlayer;
    /**
     * Position in items of the playing item, or -1 when there is no playing item or it is not in
     * the list; recomputed on every updateData.
     */
    private int currentItemIndex = -1;
    /**
     * Used as the image for every episode row; null or empty shows the gray fill instead.
     */
    private String seriesPosterUrl = null; // URL du poster de la série

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    public RelatedContentAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateData(List<?> newItems, Object currentItem) {
        // Convenience overload; it also clears any poster URL set earlier.
        updateData(newItems, currentItem, null); // Sans URL de poster
    }

    // Met à jour les données avec l'URL du poster de la série
    public void updateData(List<?> newItems, Object currentItem, String posterUrl) {
        Log.d(TAG, "[RelatedContentAdapter] updateData appelée. Nouveaux items: " + (newItems != null ? newItems.size() : 0) + ", Item actuel: " + currentItem + ", Poster URL: " + posterUrl);

        items.clear();
        // Reset before refilling so a stale index never points into the new list.
        currentItemIndex = -1;
        this.seriesPosterUrl = posterUrl; // Stocker l'URL du poster

        if (newItems != null) {
            items.addAll(newItems);
        }
        this.currentItemInPlayer = currentItem;

        // The first matching item wins; if none matches, the index stays -1 and no row shows the
        // indicator.
        if (currentItemInPlayer != null) {
            for (int i = 0; i < items.size(); i++) {
                if (areItemsSame(items.get(i), currentItemInPlayer)) {
                    currentItemIndex = i;
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Items match only when both are the same class: films by id with ==, episodes by
     * Objects.equals on the id, so two episodes with null ids also match. Any other type never
     * matches.
     */
    private boolean areItemsSame(Object item1, Object item2) {
        if (item1 == null || item2 == null) return false;
        if (item1.getClass() != item2.getClass()) return false;

        if (item1 instanceof FilmEntity) {
            return ((FilmEntity) item1).getId() == ((FilmEntity) item2).getId();
        } else if (item1 instanceof EpisodeEntity) {
            return java.util.Objects.equals(((EpisodeEntity) item1).getId(), ((EpisodeEntity) item2).getId());
        }
        return false;
    }

    @NonNull
    @Override
    public RelatedContentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.related_item_layout, parent, false);
        return new RelatedContentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RelatedContentAdapter.ViewHolder holder, int position) {
        Log.d(TAG, "[RelatedContentAdapter] onBindViewHolder pour position: " + position);
        Object item = items.get(position);
        String title = context.getString(R.string.text_titre_inconnu);
        String logoUrl = null;

        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            title = film.getNom();
            logoUrl = film.getLogoUrl();
        } else if (item instanceof EpisodeEntity) {
            EpisodeEntity episode = (EpisodeEntity) item;
            // Season and episode are zero-padded to two digits, e.g. season 1, episode 3, title
            // "Pilot" gives "S01E03: Pilot"; values of 100 or more print in full.
            title = String.format(Locale.getDefault(), "S%02dE%02d: %s",
                    episode.getSeason(), episode.getEpisodeNum(), episode.getTitle());

            // Pour les épisodes, utiliser l'URL du poster de la série
            logoUrl = seriesPosterUrl;
            Log.d(TAG, "[RelatedContentAdapter] Utilisation URL poster série pour épisode: " + logoUrl);
        }

        holder.itemTitle.setText(title);

        if (logoUrl != null && !logoUrl.isEmpty()) {
            // Glide fades the poster in over 300 ms and shows the same gray fill while loading and
            // when the load fails.
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> glideRequest = com.bumptech.glide.Glide.with(holder.itemPoster.getContext())
                    .load(logoUrl);
            glideRequest = glideRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300));

            glideRequest = glideRequest.placeholder(new android.graphics.drawable.ColorDrawable(androidx.core.content.ContextCompat.getColor(holder.itemPoster.getContext(), android.R.color.darker_gray)));

            glideRequest = glideRequest.error(new android.graphics.drawable.ColorDrawable(androidx.core.content.ContextCompat.getColor(holder.itemPoster.getContext(), android.R.color.darker_gray)));

            glideRequest.into(holder.itemPoster);
        } else {
            // Without a URL the view gets the gray fill directly, replacing whatever a recycled
            // row showed before.
            holder.itemPoster.setImageDrawable(new android.graphics.drawable.ColorDrawable(androidx.core.content.ContextCompat.getColor(holder.itemPoster.getContext(), android.R.color.darker_gray)));
        }

        // Both branches are needed because holders are recycled; setting only VISIBLE would leave
        // the indicator on rows reused for other positions.
        if (position == currentItemIndex) {
            holder.currentItemIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.currentItemIndicator.setVisibility(View.GONE);
        }

        holder.itemView.setBackgroundResource(R.drawable.related_item_background_selector);

        // The lambda captures the item bound at this moment, so a click reports that object.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // La couleur de focus est gérée par related_item_background_selector.xml
        });
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        Log.d(TAG, "[RelatedContentAdapter] getItemCount: " + count);
        return count;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemPoster;
        TextView itemTitle;
        View currentItemIndicator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemPoster = itemView.findViewById(R.id.relatedItemPoster);
            itemTitle = itemView.findViewById(R.id.relatedItemTitle);
            currentItemIndicator = itemView.findViewById(R.id.currentItemIndicator);
        }
    }

    /**
     * Returns -1 when no playing item was found in the current list.
     */
    public int getCurrentItemIndex() {
        return currentItemIndex;
    }
}
