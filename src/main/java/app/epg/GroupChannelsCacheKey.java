/*
 * Immutable key made from a user id, a playlist id and a group id. Equality and hashing use all
 * three ids, so two keys with the same three ids find the same hash map entry.
 */
package app.epg;


public final class GroupChannelsCacheKey {
    public final long groupId;
    public final long playlistId;
    public final long userId;

    /**
     * The arguments come in the order user, playlist, group.
     */
    public GroupChannelsCacheKey(long j, long j2, long j3) {
        this.userId = j;
        this.playlistId = j2;
        this.groupId = j3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupChannelsCacheKey)) {
            return false;
        }
        GroupChannelsCacheKey groupChannelsCacheKey = (GroupChannelsCacheKey) obj;
        if (this.userId != groupChannelsCacheKey.userId) {
            return false;
        }
        if (this.playlistId != groupChannelsCacheKey.playlistId) {
            return false;
        }
        return this.groupId == groupChannelsCacheKey.groupId;
    }

    @Override
    public final int hashCode() {
        // This works out to userHash*961 + playlistHash*31 + groupHash. For ids 1, 2 and 3 that
        // gives 961 + 62 + 3 = 1026.
        return Long.hashCode(this.groupId) + (Long.hashCode(this.userId) * 31 + Long.hashCode(this.playlistId)) * 31;
    }

    @Override
    public final String toString() {
        return new StringBuilder("GroupChannelsCacheKey(userId=").append(this.userId)
                .append(", playlistId=").append(this.playlistId).append(", groupId=").append(this.groupId).append(")").toString();
    }
}
