/*
 * Immutable holder for an enabled flag, two lists and an order value. It normalises input so that
 * new SectionListConfig(true, null, null, 0) ends up with two empty lists and order 1.
 */
package app.zalririx;

import java.util.Collections;
import java.util.List;

public final class SectionListConfig {
    public final boolean enabled;
    public final List secondaryItems;
    public final List items;
    public final int order;

    public SectionListConfig(boolean z, List list, List list2, int i) {
        this.enabled = z;
        this.items = list == null ? Collections.emptyList() : list;
        this.secondaryItems = list2 == null ? Collections.emptyList() : list2;
        this.order = i == 0 ? 1 : i;
    }
}
