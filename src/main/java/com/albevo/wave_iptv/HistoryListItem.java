/*
 * Defines the two row kinds of a history list, a header and a channel entry, told apart by
 * getItemType values 0 and 1. Equality is overridden so rows can be matched across lists. All
 * headers are equal to each other, and channel rows are equal when both wrap channels with the
 * same id.
 */
package com.albevo.wave_iptv;

public abstract class HistoryListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CHANNEL = 1;

    public abstract int getItemType();

    public static class HeaderItem extends HistoryListItem {
        @Override
        public int getItemType() {
            return TYPE_HEADER;
        }
        // Toutes les instances HeaderItem sont égales
        @Override
        public boolean equals(Object obj) {
            return obj instanceof HeaderItem;
        }

        @Override
        public int hashCode() {
            // A single constant hash for every header, consistent with equals treating all headers
            // as equal.
            return -1221270899;
        }

    }

    public static class ChannelItem extends HistoryListItem {
        private final ChannelHistoryItem channelHistoryItem;

        public ChannelItem(ChannelHistoryItem channelHistoryItem) {
            this.channelHistoryItem = channelHistoryItem;
        }

        public ChannelHistoryItem getChannelHistoryItem() {
            return channelHistoryItem;
        }

        @Override
        public int getItemType() {
            return TYPE_CHANNEL;
        }

        // Compare sur l'ID de la chaîne
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ChannelItem)) return false;
            ChannelItem that = (ChannelItem) obj;
            // Requires both sides to hold a history item with a channel whose ids match. The other
            // fields of the history item are not compared.
            return channelHistoryItem != null && that.channelHistoryItem != null
                    && channelHistoryItem.getChannel() != null
                    && that.channelHistoryItem.getChannel() != null
                    && channelHistoryItem.getChannel().getId() == that.channelHistoryItem.getChannel().getId();
        }

        @Override
        public int hashCode() {
            // Hash derived from the channel id to match equals, or 0 when there is no channel.
            return channelHistoryItem != null && channelHistoryItem.getChannel() != null
                    ? Long.hashCode(channelHistoryItem.getChannel().getId())
                    : 0;
        }
    }
}
