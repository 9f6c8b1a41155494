/*
 * Mutable pair of an int count and a nullable boxed Long value.
 */
package app.epg;

public final class GroupCountRow {
    public int count;
    public Long value;
}
