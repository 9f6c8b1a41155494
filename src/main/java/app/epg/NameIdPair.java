/*
 * Mutable holder pairing a name with a boxed id that may be null.
 */
package app.epg;

public final class NameIdPair {
    public String name;
    public Long id;
}
