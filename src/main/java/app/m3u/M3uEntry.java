package app.m3u;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Two roles under one name, as the M3U code uses it. An #EXTINF entry: its duration, its
 * attributes (tvg-id, tvg-logo, group-title, ...) and its title. A typed part of a parse result:
 * the parsed items of one kind, the messages about them and how many were found.
 */
public final class M3uEntry {
    /** Duration of the #EXTINF entry; -1 when absent or unreadable. */
    public int duration = -1;
    /** Attributes of the #EXTINF entry, by lower-case-insensitive name. */
    public HashMap<String, String> attributes;
    /** Title of the #EXTINF entry (the text after the separating comma). */
    public Object title;

    /** Parsed items of one kind (channels, films, series or episodes). */
    public Object items;
    /** Messages collected with the items. */
    public ArrayList<String> messages;
    /** How many items of this kind the parse found (also when they were streamed, not kept). */
    public int count;

    /** An empty #EXTINF entry whose attribute map starts with room for capacity names. */
    public M3uEntry(int capacity) {
        this.attributes = new HashMap<>(Math.max(capacity, 1));
        this.items = new ArrayList<>();
        this.messages = new ArrayList<>();
    }

    public M3uEntry(List<?> items, ArrayList<String> messages) {
        this(items, messages, items != null ? items.size() : 0);
    }

    public M3uEntry(List<?> items, ArrayList<String> messages, int count) {
        this.items = items != null ? items : new ArrayList<>();
        this.messages = messages != null ? messages : new ArrayList<>();
        this.count = count;
        this.attributes = new HashMap<>();
    }

    /** The attribute's value, matched without regard to case; null when absent or blank. */
    public String getAttribute(String name) {
        if (attributes == null || name == null) return null;
        String value = attributes.get(name);
        if (value == null) {
            for (java.util.Map.Entry<String, String> e : attributes.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey())) {
                    value = e.getValue();
                    break;
                }
            }
        }
        return value == null || value.trim().isEmpty() ? null : value;
    }
}
