/*
 * Computes an int sort key for an ItemSelection. Mode 0 ranks items by their EPG state, and any
 * other mode ranks them by episode and season.
 */
package app.epg;

import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

import app.content.EpgEntry;

import java.util.function.ToIntFunction;

public final class EpgChannelSortKeyFunction implements ToIntFunction {
    public final int mode;
    public final EpgChannelAssignmentGroupAutoFragment fragment;

    public EpgChannelSortKeyFunction(EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment, int i2) {
        this.mode = i2;
        this.fragment = epgChannelAssignmentGroupAutoFragment;
    }

    @Override // java.util.function.ToIntFunction
    public final int applyAsInt(Object obj) {
        int iC;
        switch (this.mode) {
            case 0:
                ItemSelection itemSelection = (ItemSelection) obj;
                // With no EPG name and a different source the rank is 0, and with no EPG name
                // otherwise it is 1. A named item with a different source and episode 80 or above
                // gets 2, and any other named item gets 3.
                return (EpgChannelAssignmentGroupAutoFragment.hasEpgName(itemSelection.item) || !EpgChannelAssignmentGroupAutoFragment.isDifferentEpgSource(itemSelection.item)) ? EpgChannelAssignmentGroupAutoFragment.hasEpgName(itemSelection.item) ? (EpgChannelAssignmentGroupAutoFragment.hasEpgName(itemSelection.item) && EpgChannelAssignmentGroupAutoFragment.isDifferentEpgSource(itemSelection.item) && itemSelection.item.episode >= 80) ? 2 : 3 : 1 : 0;
            default:
                ItemSelection itemSelection2 = (ItemSelection) obj;
                EpgEntry entry = itemSelection2.item;
                if (entry == null) {
                    iC = 0;
                } else {
                    // Episode outweighs season: episode 3, season 2 gives 3002. Negative values
                    // count as 0, and a null item also gives 0.
                    iC = (Math.max(0, entry.episode) * 1000) + Math.max(0, entry.season);
                }
                return iC;
        }
    }
}
