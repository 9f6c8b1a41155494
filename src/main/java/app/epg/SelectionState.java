/*
 * Mutable holder for a query string and two insertion-ordered, duplicate-free sets of ids.
 */
package app.epg;

import java.util.LinkedHashSet;

public final class SelectionState {
    public String query = "";
    public final LinkedHashSet<Long> selectedIds = new LinkedHashSet<>();
    public final LinkedHashSet<Long> pendingIds = new LinkedHashSet<>();
}
