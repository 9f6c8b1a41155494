package sync.state;

/**
 * The content types that a sync walks through in order FILMS, SERIES, CHANNELS, EPG; key is the
 * lowercase name used in logs and saved state.
 */
public enum ContentType {
    FILMS("films"),
    SERIES("series"),
    CHANNELS("channels"),
    EPG("epg");

    public final String key;

    ContentType(String key) {
        this.key = key;
    }

    /** The type synced after this one, or null after EPG. */
    public ContentType next() {
        int i = ordinal() + 1;
        return i < values().length ? values()[i] : null;
    }
}
