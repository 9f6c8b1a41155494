/*
 * Pairs a nullable Long id with a name; both are fixed at construction.
 */
package app.epg;

/**
 * Immutable id/name pair.
 */
public final class IdLabelPair {
    public final Long id;
    public final String name;

    public IdLabelPair(Long id, String name) {
        this.id = id;
        this.name = name;
    }

}
