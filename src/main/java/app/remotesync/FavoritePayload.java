package app.remotesync;

/** A synced favorite: content id and type ("movie", "series", "tv"), times and order. */
public final class FavoritePayload {
    public String contentId;
    public String contentType;
    public long addedAt;
    public long updatedAt;
    public Integer displayOrder;
    public Long sortOrder;
    public boolean isDeleted;
}
