package app.epg;

import com.albevo.wave_iptv.GroupListFragment;

/**
 * One row of the group management list: a group with the name it shows, its place in the list
 * and the number of items it holds. GroupListTask builds the rows from the group table.
 */
public final class ChannelGroup {
    /** Name shown in the row: the custom name, else the original one, else a placeholder. */
    public String displayName;
    /** Name the group has in the playlist. */
    public final String originalName;
    /** Name the user gave the group; null or blank when none. */
    public String customName;
    /** True while the custom name differs from the original one. */
    public boolean renamed;
    public final long id;
    /** Same value as id; the callers that save or select a group read it under this name. */
    public final long groupId;
    /** Place in the list, renumbered after every move or sort, and the order that is saved. */
    public int position;
    /** Place the group had when the list was loaded. */
    public final int order;
    /** Same value as order. */
    public final int originalPosition;
    public final int count;
    /** Rank of the group in the playlist's own order (order). */
    public int sortIndex;

    public ChannelGroup(String displayName, String originalName, String customName, long id, int position, int order, int count) {
        this.displayName = displayName;
        this.originalName = originalName;
        this.customName = customName;
        this.renamed = GroupListFragment.isNameChanged(originalName, customName);
        this.id = id;
        this.groupId = id;
        this.position = position;
        this.order = order;
        this.originalPosition = order;
        this.count = count;
    }
}
