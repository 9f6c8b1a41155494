package app.zalririx;

import java.util.Collections;
import java.util.List;

/**
 * One load of the My Wave home (HomeCatalogTask): the featured cards, then the sections shown
 * under them; ZalriRixResultConsumer turns it into the view model's SectionListConfig.
 */
public final class ChannelPage {
    /** The featured cards. */
    public final List categories;
    /** The sections. */
    public final List channels;

    public ChannelPage(List categories, List channels) {
        this.categories = categories == null ? Collections.emptyList() : categories;
        this.channels = channels == null ? Collections.emptyList() : channels;
    }
}
