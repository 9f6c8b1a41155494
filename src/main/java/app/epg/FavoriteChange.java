/*
 * Describes one favorite change by kind, two ids and a flag, and tests whether the change applies
 * to a given item.
 */
package app.epg;

public final class FavoriteChange {
    public final int kind;
    public final long primaryId;
    public final long secondaryId;
    public final boolean flagged;

    public FavoriteChange(int kind, boolean flagged) {
        this(-1L, kind, -1L, flagged);
    }

    public FavoriteChange(long primaryId, int kind, long secondaryId, boolean flagged) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.kind = kind;
        this.flagged = flagged;
    }

    public final boolean matches(int kind, long primaryId, long secondaryId) {
        if (this.kind != kind) {
            return false;
        }
        // An id of -1, as set by the two-argument constructor, makes the change match every item
        // of its kind. For example, kind 2 with ids (-1, -1) matches (2, 5, 9).
        if (this.primaryId == -1 || this.secondaryId == -1) {
            return true;
        }
        return this.primaryId == primaryId && this.secondaryId == secondaryId;
    }
}
