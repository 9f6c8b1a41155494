/*
 * Models rows of a favorites list as either a header or a favorite channel entry, told apart by
 * the constants returned from getItemType. All headers are equal to each other. Favorites match on
 * channel id alone and ignore program details, unlike FavoriteChannelItem's own equality.
 */
package com.albevo.wave_iptv;

public abstract class FavoriteListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FAVORITE = 1;

    public abstract int getItemType();

    public static class HeaderItem extends FavoriteListItem {

        @Override
        public int getItemType() {
            return TYPE_HEADER;
        }

        @Override
        public boolean equals(Object obj) {
            // Any header equals any other header, so at most one header is distinguished in
            // diffing or sets.
            return obj instanceof HeaderItem;
        }

        @Override
        public int hashCode() {
            // Any fixed value keeps the hash consistent with equals, since all headers are equal.
            return 625505653;
        }
    }

    public static class FavoriteItem extends FavoriteListItem {
        private final FavoriteChannelItem favoriteChannelItem;

        public FavoriteItem(FavoriteChannelItem favoriteChannelItem) {
            this.favoriteChannelItem = favoriteChannelItem;
        }

        @Override
        public int getItemType() {
            return TYPE_FAVORITE;
        }

        public FavoriteChannelItem getFavoriteChannelItem() {
            return favoriteChannelItem;
        }

        // Override equals and hashCode to compare by channel ID
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FavoriteItem)) {
                return false;
            }
            FavoriteItem other = (FavoriteItem) obj;
            // Equal only when both items wrap a channel and the channel ids match, whatever
            // program each currently shows.
            return favoriteChannelItem != null && other.favoriteChannelItem != null
                    && favoriteChannelItem.getChannel() != null && other.favoriteChannelItem.getChannel() != null
                    && favoriteChannelItem.getChannel().getId() == other.favoriteChannelItem.getChannel().getId();
        }

        @Override
        public int hashCode() {
            // Hashes the channel id to match equals; items without a channel all hash to 0.
            return favoriteChannelItem != null && favoriteChannelItem.getChannel() != null
                    ? Long.hashCode(favoriteChannelItem.getChannel().getId()) : 0;
        }
    }
}
