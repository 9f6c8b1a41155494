package app.epg;

public final class SearchHit {

    public String id;
    public String type;
    public String title;
    public String subtitle;
    public String description;
    public String imageUrl;
    public long startTime;
    public long endTime;
    public Object payload;
    /** The entity the hit stands for (channel, film, serie or program), null for actors. */
    public Object linked;
    /** Owner and place of the hit; 0 when not known, -1 for hits outside any playlist (actors). */
    public long userId;
    public long playlistId;
    public long groupId;
    /** Rating text shown on the card (an actor's score as "6.3"), and an extra action label. */
    public String rating;
    public String extra;

    /**
     * -1 marks unknown start and end times. The int constructor leaves both at 0.
     */
    public SearchHit() {
        startTime = -1;
        endTime = -1;
    }

    public SearchHit(int i) {}

    /**
     * Equality uses only id, type and endTime; title, subtitle, startTime and payload are ignored.
     * hashCode uses the same three fields, so equal hits hash alike.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SearchHit.class != o.getClass()) return false;

        SearchHit that = (SearchHit) o;
        if (endTime != that.endTime) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public final int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        return "SearchResult{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
