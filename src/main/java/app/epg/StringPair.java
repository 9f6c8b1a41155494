/*
 * Holds two strings set once in the constructor; either may be null, since nothing checks them.
 */
package app.epg;

/**
 * Immutable pair of strings.
 */
public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
