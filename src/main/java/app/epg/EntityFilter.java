/*
 * Predicate whose test depends on the variant given at construction. Variant 0 accepts any
 * non-null string. Variants 1 and 2 accept a non-null EPGEntity whose channel key is non-null. Any
 * other variant accepts only a non-null GroupEntity whose id is -1000.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Objects;
import java.util.function.Predicate;

public final class EntityFilter implements Predicate {
    public final int variant;

    public EntityFilter(int i) {
        this.variant = i;
    }

    @Override
    public final boolean test(Object obj) {
        boolean z2 = true;
        EPGEntity ePGEntity;
        // The argument is cast without a type check, so an object of the wrong type throws
        // ClassCastException instead of returning false.
        switch (this.variant) {
            case 0:
                return Objects.nonNull((String) obj);
            case 1:
                ePGEntity = (EPGEntity) obj;
                if (ePGEntity == null || ePGEntity.channelKey == null) {
                    z2 = false;
                }
                return z2;
            case 2:
                ePGEntity = (EPGEntity) obj;
                if (ePGEntity == null || ePGEntity.channelKey == null) {
                    z2 = false;
                }
                return z2;
            default:
                GroupEntity groupEntity = (GroupEntity) obj;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // A null group or any id other than -1000 fails, e.g. a group with id 5 returns
                // false.
                if (groupEntity == null || groupEntity.getId() != -1000) {
                    z2 = false;
                }
                return z2;
        }
    }
}
