/*
 * Immutable value naming the channel, group and playlist that an EPG navigation should move to.
 * Equality, hashing and the string form are all built from the three ids.
 */
package app.async.callbacks;

import app.remotesync.HashUtils;
import text.StringFormatter;

/**
 * Target channel, group and playlist for EPG navigation.
 */
public final class EpgNavigationTarget {
    public final int channelId;
    public final long groupId;
    public final long playlistId;

    public EpgNavigationTarget(int channelId, long groupId, long playlistId) {
        this.channelId = channelId;
        this.groupId = groupId;
        this.playlistId = playlistId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // instanceof also rejects null.
        if (!(other instanceof EpgNavigationTarget)) return false;
        EpgNavigationTarget o = (EpgNavigationTarget) other;
        if (this.channelId != o.channelId) return false;
        if (this.groupId != o.groupId) return false;
        return this.playlistId == o.playlistId;
    }

    @Override
    public final int hashCode() {
        // channelId times 31 is folded with groupId through HashUtils.combineHash, then
        // Long.hashCode of playlistId is added. Equal targets have equal fields, so they always
        // hash alike.
        int hash = HashUtils.combineHash(Integer.hashCode(this.channelId) * 31, 31, this.groupId);
        return Long.hashCode(this.playlistId) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("EpgNavigationTarget(targetChannelId=");
        sb.append(this.channelId);
        sb.append(", targetGroupId=");
        sb.append(this.groupId);
        sb.append(", targetPlaylistId=");
        return StringFormatter.concat(sb, this.playlistId, ")");
    }
}
