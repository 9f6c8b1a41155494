/*
 * Immutable group of an order key, an optional title and the cards shown in one row.
 */
package app.zalririx;

import java.util.List;

public final class ZalriRixSection {
    public final SectionSource order;
    public final String title;
    public final List<ChannelEntry> cards;

    public ZalriRixSection(SectionSource order, String title, List<ChannelEntry> cards) {
        this.order = order;
        this.title = title;
        // The list is stored as given, not copied.
        this.cards = cards;
    }
}
