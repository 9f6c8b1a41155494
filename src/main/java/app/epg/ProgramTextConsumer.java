/*
 * Receives values from an RxJava stream and writes them into a MediaCardViewHolder, with kind
 * choosing the field. Kinds 0 to 2 take a GroupEntity and show its custom name in durationView.
 * Any other kind takes an EPGEntity and puts its title in airDateView.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Consommateur qui affiche le groupe ou le programme suivant dans les cartes.
 */
public final class ProgramTextConsumer implements Consumer {
    public final int kind;
    public final MediaCardViewHolder holder;

    public ProgramTextConsumer(MediaCardViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                GroupEntity group = (GroupEntity) value;
                // Visibility is set in both branches, so a reused holder never keeps the state
                // from an earlier item.
                if (group != null) {
                    holder.durationView.setText(group.getCustomName());
                    holder.durationView.setVisibility(View.VISIBLE);
                } else {
                    holder.durationView.setVisibility(View.GONE);
                }
                break;
            case 1:
                GroupEntity group_2 = (GroupEntity) value;
                if (group_2 != null) {
                    holder.durationView.setText(group_2.getCustomName());
                    holder.durationView.setVisibility(View.VISIBLE);
                } else {
                    holder.durationView.setVisibility(View.GONE);
                }
                break;
            case 2:
                GroupEntity group_3 = (GroupEntity) value;
                if (group_3 != null) {
                    holder.durationView.setText(group_3.getCustomName());
                    holder.durationView.setVisibility(View.VISIBLE);
                } else {
                    holder.durationView.setVisibility(View.GONE);
                }
                break;
            default:
                EPGEntity epgEntity = (EPGEntity) value;
                // A missing entity or title shows the no_next_program string, so the view always
                // gets a value.
                if (epgEntity != null && epgEntity.title != null) {
                    holder.airDateView.setText(epgEntity.title);
                } else {
                    holder.airDateView.setText(R.string.no_next_program);
                }
                break;
        }
    }
}
