/*
 * Comparator with two modes chosen by kind: 0 compares ChannelEntry objects and any other value
 * compares ChannelGroup objects. Both first compare display names with the given collator,
 * treating a null name as empty, and break ties only when the collator reports equality. Channels
 * then fall back to their original number and then position, and groups to order and then id.
 */
package app.epg;

import java.text.Collator;
import java.util.Comparator;

/** Orders items by name with the given collator, then by their number. */
public final class NameOrderComparator implements Comparator {
    /**
     * 0 selects channel entries and every other value selects groups; items of the other class
     * make compare throw ClassCastException.
     */
    public final int kind;
    public final Collator collator;

    public NameOrderComparator(Collator collator, int kind) {
        this.kind = kind;
        this.collator = collator;
    }

    @Override
    public final int compare(Object item1, Object item2) {
        switch (kind) {
            case 0:
                ChannelEntry channelItem1 = (ChannelEntry) item1;
                ChannelEntry channelItem2 = (ChannelEntry) item2;
                String name1GroupAndName1 = channelItem1.displayName != null ? channelItem1.displayName : "";
                String name2GroupAndName2 = channelItem2.displayName != null ? channelItem2.displayName : "";
                // Collator equality depends on its strength, so names differing only in case or
                // accents can tie here and reach the numeric tie-breaks.
                int resultSortedChannels = collator.compare(name1GroupAndName1, name2GroupAndName2);
                if (resultSortedChannels == 0) {
                    // The original order is the channel's number; Integer.MAX_VALUE marks an entry without one,
                    // and those sort last.
                    if (channelItem1.originalOrder == channelItem2.originalOrder) {
                        // Equal numbers, including two missing numbers, fall back to the current position,
                        // which keeps the order stable.
                        resultSortedChannels = Integer.compare(channelItem1.position, channelItem2.position);
                    } else if (channelItem1.originalOrder == Integer.MAX_VALUE) {
                        resultSortedChannels = 1;
                    } else if (channelItem2.originalOrder == Integer.MAX_VALUE) {
                        resultSortedChannels = -1;
                    } else {
                        // Both numbers are real here, so 3 against 7 gives a negative result and
                        // the channel numbered 3 comes first.
                        resultSortedChannels = Integer.compare(channelItem1.originalOrder, channelItem2.originalOrder);
                    }
                }
                return resultSortedChannels;
            default:
                ChannelGroup group1 = (ChannelGroup) item1;
                ChannelGroup group2 = (ChannelGroup) item2;
                String name1GroupAndName = group1.displayName != null ? group1.displayName : "";
                String name2GroupAndName = group2.displayName != null ? group2.displayName : "";
                int resultCategorizedChannels = collator.compare(name1GroupAndName, name2GroupAndName);
                if (resultCategorizedChannels == 0) {
                    // Groups tie-break on order and then id; equal names with orders 2 and 2 and
                    // ids 10 and 4 give a positive result, so the group with id 4 comes first.
                    resultCategorizedChannels = group1.order != group2.order ? Integer.compare(group1.order, group2.order) : Long.compare(group1.id, group2.id);
                }
                return resultCategorizedChannels;
        }
    }
}
