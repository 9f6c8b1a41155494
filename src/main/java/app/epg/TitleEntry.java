package app.epg;

/**
 * Holds an order and two strings.
 */
public final class TitleEntry {
    public String title;
    public String subtitle;
    /**
     * Plain mutable holder; no ordering or null rules are enforced.
     */
    public int order;
}
