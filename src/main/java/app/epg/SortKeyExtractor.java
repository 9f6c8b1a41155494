package app.epg;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.content.EpgEntry;
import app.content.FilterOptions;
import app.remotesync.EpgSource;

/**
 * ToIntFunction returning a sort key, chosen by mode.
 */
public final class SortKeyExtractor implements java.util.function.ToIntFunction {
    public final int mode;

    public SortKeyExtractor(int mode) {
        this.mode = mode;
    }

    @Override
    final public int applyAsInt(Object obj) {
        // Modes 0 and 1 read the same field (the channel's list position); mode 4 unboxes and
        // throws on a null Integer. (Modes 6, 9 and 10, over a page record nothing builds, are
        // gone.)
        switch (mode) {
            case 0:
                return ((ChannelEntry) obj).position;
            case 1:
                return ((ChannelEntry) obj).position;
            case 2:
                return ((GroupEntity) obj).getOrder();      // Sort by ORDER
            case 3:
                return ((EpisodeEntity) obj).episodeNumber;     // Sort by episodeNumber
            case 4:
                return ((Integer) obj).intValue();
            case 5:
                return ((java.util.List) obj).size();
            case 7:
                return ((EpgEntry) obj).season;
            case 8: {
                int so = ((FilterOptions) obj).sortOrder;
                // Zero or negative sort orders map to Integer.MAX_VALUE so unordered entries sort
                // last, e.g. 0 -> 2147483647 after 3.
                return so > 0 ? so : Integer.MAX_VALUE;
            }
            case 11:
                // Yields 0 for entries without a url and 1 for entries with one, so url-less
                // entries come first in ascending order.
                return ((EpgEntry) obj).url != null ? 1 : 0;
            case 12:
                return ((EpgEntry) obj).episode;
            default: {
                int so = ((EpgSource) obj).priority;
                return so > 0 ? so : Integer.MAX_VALUE;
            }
        }
    }
}
