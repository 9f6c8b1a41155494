/*
 * Sorts groups, ids or series against a shared HashMap, with the comparison chosen by mode. Mode 0
 * and the default mode sort GroupEntity by the position the map gives each id. Mode 1 does the
 * same for Long ids and puts nulls last. In both cases ids the map does not hold go last, and ties
 * are broken by id. Mode 2 sorts series by a release time computed with the map, newest first.
 */
package app.epg;

import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.content.TextCache;

import java.util.Comparator;
import java.util.HashMap;

public final class GroupOrderComparator implements Comparator {
    /**
     * Values other than 0, 1 and 2 use the GroupEntity ordering in the default branch.
     */
    private final int mode;
    private final HashMap order;

    public GroupOrderComparator(HashMap order, int mode) {
        this.mode = mode;
        this.order = order;
    }

    @Override
    public final int compare(Object first, Object second) {
        HashMap mapping = this.order;
        int result;

        switch (mode) {
            case 0: {
                GroupEntity a = (GroupEntity) first;
                GroupEntity b = (GroupEntity) second;
                int defaultId = UpdateService.DEFAULT_ID;
                // An id that is not in the map gets Integer.MAX_VALUE, so it sorts after every
                // mapped id; e.g. positions {5:0, 9:1} with ids 9, 7, 5 give the order 5, 9, 7.
                int keyA = (Integer) mapping.getOrDefault(a.getId(), Integer.MAX_VALUE);
                int keyB = (Integer) mapping.getOrDefault(b.getId(), Integer.MAX_VALUE);
                result = Integer.compare(keyA, keyB);
                // Equal positions, as with two ids the map does not hold, fall back to ascending
                // id order, so the order among them is fixed.
                return result == 0 ? Long.compare(a.getId(), b.getId()) : result;
            }
            case 1: {
                Long a = (Long) first;
                Long b = (Long) second;
                int indexA, indexB;
                // A null id counts as unmapped and, in the tie-break, as Long.MAX_VALUE, so nulls
                // come after non-null ids.
                indexA = a != null ?(Integer)mapping.getOrDefault(a, Integer.MAX_VALUE) : Integer.MAX_VALUE;
                indexB = b != null ? (Integer)mapping.getOrDefault(b, Integer.MAX_VALUE) : Integer.MAX_VALUE;
                return indexA != indexB ? Integer.compare(indexA, indexB) : Long.compare(a == null ? Long.MAX_VALUE : a, b == null ? Long.MAX_VALUE : b);
            }
            case 2: {
                // The map goes to TextCache.parseReleaseTime for both series, and serieB's time is
                // passed first so larger times sort earlier.
                SerieEntity serieA = (SerieEntity)first;
                SerieEntity serieB = (SerieEntity)second;
                // Newest first
                return Long.compare(TextCache.parseReleaseTime(serieB, mapping), TextCache.parseReleaseTime(serieA, mapping));
            }
            default: {
                GroupEntity groupA = (GroupEntity)first;
                GroupEntity groupB = (GroupEntity)second;
                result = Integer.compare((Integer)mapping.getOrDefault(groupA.getId(), Integer.MAX_VALUE), (Integer)mapping.getOrDefault(groupB.getId(), Integer.MAX_VALUE));
                return result == 0 ? Long.compare(groupA.getId(), groupB.getId()) : result;
            }
        }
    }
}
