/*
 * Immutable value pairing a target position with a wrapped flag; equality, hash code and text form
 * all use both fields.
 */
package app.epg;

public final class PagingTarget {
    public final int targetPosition;
    public final boolean wrapped;

    public PagingTarget(int targetPosition, boolean wrapped) {
        this.targetPosition = targetPosition;
        this.wrapped = wrapped;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PagingTarget)) return false;
        PagingTarget other = (PagingTarget) o;
        return this.targetPosition == other.targetPosition
                && this.wrapped == other.wrapped;
    }

    @Override
    public int hashCode() {
        // Combines both fields, so position 2 with wrapped true gives 31 * 2 + 1231 = 1293, and
        // false would give 62 + 1237.
        return 31 * Integer.hashCode(targetPosition)
                + Boolean.hashCode(wrapped);
    }

    @Override
    public String toString() {
        return "PagingTarget(targetPosition=" + targetPosition
                + ", wrapped=" + wrapped + ")";
    }
}
