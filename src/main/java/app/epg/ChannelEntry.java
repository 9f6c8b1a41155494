package app.epg;

/**
 * One row of the channel visibility list: a channel of a group, its original and shown names,
 * whether it is hidden, its original and current order, whether it has a stream URL, and the id of
 * its custom group entry (null outside custom groups).
 */
public final class ChannelEntry {
    public final int channelId;
    public final long groupId;
    public final String originalName;
    public String displayName;
    public boolean hidden;
    public final int originalOrder;
    public int position;
    public final boolean hasUrl;
    public final Long customEntryId;

    public ChannelEntry(int channelId, long groupId, String originalName, String displayName, boolean hidden,
                        int originalOrder, int position, boolean hasUrl, Long customEntryId) {
        this.channelId = channelId;
        this.groupId = groupId;
        this.originalName = originalName;
        this.displayName = displayName;
        this.hidden = hidden;
        this.originalOrder = originalOrder;
        this.position = position;
        this.hasUrl = hasUrl;
        this.customEntryId = customEntryId;
    }

    // --- app-live: set by ChannelVisibilityTask's name reset ---
    /** Whether displayName is a user rename of originalName (cleared when names are reset). */
    public boolean nameOverridden;
}
