/*
 * Fixed order of content kinds that an update pass steps through: getFirst starts at FILMS,
 * getNext moves from FILMS to SERIES to CHANNELS to EPG, and EPG yields null, the same point
 * isLast reports.
 */
package com.albevo.wave_iptv.update.model;

public enum ContentType {
    FILMS("films"),
    SERIES("series"),
    CHANNELS("channels"),
    EPG("epg");

    private final String displayName;
    /** The display name under the name the update engine reads. */
    public final String key;

    ContentType(String displayName) {
        this.displayName = displayName;
        // key and displayName get the same string, so either field can be read.
        this.key = displayName;
    }

    /** The next type in update order, as getNext. */
    public ContentType next() {
        return getNext();
    }

    public String getDisplayName() {
        return displayName;
    }

    public ContentType getNext() {
        switch (this) {
            case FILMS:
                return SERIES;
            case SERIES:
                return CHANNELS;
            case CHANNELS:
                return EPG;
            case EPG:
                return null;
            default:
                return null;
        }
    }

    public boolean isLast() {
        return this == EPG;
    }

    public static ContentType getFirst() {
        return FILMS;
    }
}
