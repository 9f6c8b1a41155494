/*
 * Stream filter matching a GroupEntity whose id equals groupId. A null element never matches, and
 * a non-GroupEntity element throws ClassCastException.
 */
package app.epg;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.function.Predicate;

public final class GroupIdPredicate implements Predicate {
    public final long groupId;

    public GroupIdPredicate(long groupId) {
        this.groupId = groupId;
    }

    public final boolean test(Object o) {
        GroupEntity group = (GroupEntity)o;
        return group != null && group.getId() == this.groupId;
    }
}
