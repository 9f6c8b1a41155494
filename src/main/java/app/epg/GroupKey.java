/*
 * Holds a group id together with its playlist id, user id and name as one immutable value.
 */
package app.epg;

public final class GroupKey {
    public final String name;
    public final long groupId;
    public final long playlistId;
    public final long userId;

    public GroupKey(long groupId, long playlistId, long userId, String name) {
        this.groupId = groupId;
        this.playlistId = playlistId;
        this.name = name;
        this.userId = userId;
    }
}
