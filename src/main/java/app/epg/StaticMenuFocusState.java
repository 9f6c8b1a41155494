/*
 * Immutable snapshot of a view's three focus settings, compared field by field. Two snapshots with
 * the same focusable, focusableInTouchMode and descendantFocusability values are equal.
 */
package app.epg;

import text.StringFormatter;

public final class StaticMenuFocusState {
    public final int descendantFocusability;
    public final boolean focusable;
    public final boolean focusableInTouchMode;

    /**
     * Note the argument order: descendantFocusability comes first, then focusable, then
     * focusableInTouchMode.
     */
    public StaticMenuFocusState(int i, boolean z, boolean z2) {
        this.focusable = z;
        this.focusableInTouchMode = z2;
        this.descendantFocusability = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StaticMenuFocusState)) {
            return false;
        }
        StaticMenuFocusState staticMenuFocusState = (StaticMenuFocusState) obj;
        if (this.focusable != staticMenuFocusState.focusable) {
            return false;
        }
        if (this.focusableInTouchMode != staticMenuFocusState.focusableInTouchMode) {
            return false;
        }
        return this.descendantFocusability == staticMenuFocusState.descendantFocusability;
    }

    @Override
    public final int hashCode() {
        // Passes the focusable hash times 31, together with focusableInTouchMode, to
        // AppHelpers.hashWithFlag, then adds the descendantFocusability hash, so all three fields
        // that equals compares feed the result.
        return Integer.hashCode(this.descendantFocusability) + AppHelpers.INSTANCE.hashWithFlag(Boolean.hashCode(this.focusable) * 31, 31, this.focusableInTouchMode);
    }

    @Override
    public final String toString() {
        return StringFormatter.concat(new StringBuilder("StaticMenuFocusState(focusable=").append(this.focusable)
                .append(", focusableInTouchMode=").append(this.focusableInTouchMode)
                .append(", descendantFocusability="), this.descendantFocusability, ")");
    }
}
