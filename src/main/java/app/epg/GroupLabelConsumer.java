/*
 * RxJava consumer that fills or hides a result row's subtitle from a group lookup. Mode 0 receives
 * the found GroupEntity. Any other mode receives the lookup's error.
 */
package app.epg;

import android.view.View;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupLabelConsumer implements io.reactivex.rxjava3.functions.Consumer {
    public final int mode;
    public final ResultViewHolder holder;

    public GroupLabelConsumer(ResultViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void accept(Object value) {
        switch (mode) {
            case 0:
                GroupEntity group = (GroupEntity) value;
                ResultViewHolder h = holder;
                // A null group means the item has no group, so the subtitle is hidden instead of
                // showing an empty label.
                if (group != null) {
                    h.subtitle.setText(group.getCustomName());
                    h.subtitle.setVisibility(View.VISIBLE);
                } else {
                    h.subtitle.setVisibility(View.GONE);
                }
                break;
            default:
                Throwable error = (Throwable) value;
                // On error the subtitle is simply hidden. The throwable is cast but not otherwise
                // used.
                holder.subtitle.setVisibility(View.GONE);
                break;
        }
    }
}
