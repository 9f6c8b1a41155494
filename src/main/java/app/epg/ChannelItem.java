package app.epg;

/**
 * A list entry that takes a single slot and is identified by its channel's channelId.
 */
public final class ChannelItem extends ItemSizer {
        public final EpgProgressState holder;
        
        public ChannelItem(final EpgProgressState channel) {
            super();
            holder = channel;
        }
        
        @Override
        public int getSize() {
            return 1;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ChannelItem)) {
                return false;
            }
            ChannelItem other = (ChannelItem) obj;
            // A missing holder or channel on either side makes two distinct items unequal.
            if (holder != null && other.holder != null && 
                holder.channel != null && other.holder.channel != null) {
                return holder.channel.channelId == other.holder.channel.channelId;
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            // Items with no channel all hash to 0, which is consistent with equals because they
            // are equal only to themselves.
            if (holder != null && holder.channel != null) {
                return Long.hashCode(holder.channel.channelId);
            }
            return 0;
        }
}
