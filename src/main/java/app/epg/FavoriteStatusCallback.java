package app.epg;

import java.util.function.Consumer;

/**
 * Receives the favorite state that FavoritesManager looked up for a media card (kind 0 film,
 * 1 series, 2 channel) and shows it as the card's star.
 */
public final class FavoriteStatusCallback implements Consumer<Boolean> {
    public final MediaCardViewHolder holder;
    public final int kind;

    public FavoriteStatusCallback(MediaCardViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void accept(Boolean isFavorite) {
        holder.setFavorite(isFavorite != null && isFavorite);
    }
}
