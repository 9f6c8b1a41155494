package app.remotesync;

/**
 * Names and hashing helpers shared by several packages.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /** Stored name of a theme mode selection kind: 1 follow, 2 custom. */
    public static String modeKindName(int kind) {
        return kind == 2 ? "CUSTOM" : "FOLLOW";
    }

    /** Stored name of a selector swatch selection kind: 1 follow, 2 custom. */
    public static String swatchKindName(int kind) {
        return kind == 2 ? "CUSTOM" : "FOLLOW";
    }

    /** Log name of a cloud-sync merge mode: 1 merges playlists and content, 2 content only. */
    public static String importModeName(int mode) {
        return mode == 2 ? "CONTENT_ONLY" : "FULL";
    }

    /** One step of a field-by-field hash: (hash + the value's hash) * multiplier. */
    public static int combineHash(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    /** Cache-key name of a content type: 1 films, anything else series. */
    public static String typeKey(int contentType) {
        return contentType == 1 ? "FILM" : "SERIE";
    }

    /** TMDB media type of a content type: 1 films ("movie"), anything else series ("tv"). */
    public static String mediaType(int contentType) {
        return contentType == 1 ? "movie" : "tv";
    }
}
