package app.util;

/** The live group a channel is opened in: its id (-999 = favourites), shown name and kind. */
public final class GroupSelection {
    public final long groupId;
    public final String groupName;
    public final boolean isFavorites;
    public final boolean isCustom;

    public GroupSelection(long groupId, String groupName, boolean isFavorites, boolean isCustom) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.isFavorites = isFavorites;
        this.isCustom = isCustom;
    }
}
