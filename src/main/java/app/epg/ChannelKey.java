package app.epg;

/**
 * A channel row of the live player's history list (ChannelHistoryAdapter); its size, 1, is the
 * channel row type, where the clear-history row (DefaultChoice) has 0.
 */
public final class ChannelKey extends ValueSource {
    public final ChannelProgress channelRef;

    public ChannelKey(ChannelProgress channelRef) {
        this.channelRef = channelRef;
    }

    @Override
    public final int size() {
        return 1;
    }
}
