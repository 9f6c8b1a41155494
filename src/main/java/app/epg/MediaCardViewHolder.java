package app.epg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

/**
 * ViewHolder for media cards; the adapter assigns its views
 */
public final class MediaCardViewHolder extends RecyclerView.ViewHolder {
    // Main card views
    public TextView titleView;
    public TextView subtitleView;
    public ImageView posterView;
    public ImageView iconView;
    public TextView ratingView;
    public TextView yearView;
    public TextView runtimeView;
    public TextView progressLabel;
    public TextView castView;
    public ViewGroup genreContainer;
    public ImageView playIcon;
    public ImageView favoriteView;

    // Progress bar
    public ProgressBar loadingBar;

    // Overlay
    public View overlayView;

    public HorizontalScrollView genreScroll;
    public TextView castLabel;

    // Action row
    public LinearLayout actionRow;
    public TextView actionText;
    public ImageView actionIcon;

    // Info row
    public LinearLayout infoRow;
    public TextView infoText;

    // Extra row
    public LinearLayout extraRow;
    public ImageView extraIcon;
    public TextView extraText;

    public TextView durationView;
    public TextView seasonView;
    public TextView episodeView;
    public TextView airDateView;
    public ImageView badgeView;
    /** The time icon of a program card (ivTimeIcon), shown with the program's time range. */
    public ImageView checkView;

    /**
     * The fields are left null here; callers must check them, as the favorite methods below do for
     * favoriteView.
     */
    public MediaCardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Show the favorite star icon, filled or empty
     * @param show true for the filled star, false for the empty one
     */
    public final void setFavorite(boolean show) {
        if (favoriteView != null) {
            // Set the icon based on the favorite status
            if (show) {
                favoriteView.setImageResource(R.drawable.ic_star_filled_yellow);
            } else {
                favoriteView.setImageResource(R.drawable.ic_star_empty);
            }
            // Always show the icon, but with different appearance
            favoriteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the favorite star icon
     */
    public final void hideFavorite() {
        if (favoriteView != null) {
            favoriteView.setVisibility(View.GONE);
        }
    }

    /**
     * Look up the favorite status of an item and update the star icon
     * @param mediaType Type of media ("film", "serie", "channel")
     * @param streamId Stream ID to look up
     * @param playlistId Playlist ID
     * @param catId Category ID
     */
    public final void loadMetadata(String mediaType, long streamId, int playlistId, long catId) {
        // The callback mode (0 film, 1 serie, 2 channel) must match the fetch method that is
        // called. The match on the type string is exact and case-sensitive.
        if ("film".equals(mediaType)) {
            FavoritesManager.getInstance(itemView.getContext())
                .fetchFilmFavorites(streamId, catId, playlistId, new FavoriteStatusCallback(this, 0));
        } else if ("serie".equals(mediaType)) {
            FavoritesManager.getInstance(itemView.getContext())
                .fetchSerieFavorites(streamId, catId, playlistId, new FavoriteStatusCallback(this, 1));
        } else if ("channel".equals(mediaType)) {
            FavoritesManager.getInstance(itemView.getContext())
                .fetchChannelFavorites(streamId, catId, playlistId, new FavoriteStatusCallback(this, 2));
        } else {
            // Unknown media type, hide favorite
            hideFavorite();
        }
    }
}
