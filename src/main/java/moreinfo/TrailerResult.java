package moreinfo;

/** Trailer of a title on the more-info screen: the YouTube key and its watch link (both may be null). */
public final class TrailerResult {
    public final String key;
    public final String url;

    public TrailerResult(String key, String url) {
        this.key = key;
        this.url = url;
    }
}
