package app.epg;

import android.view.View;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.function.ValueConsumer;

/**
 * Consommateur qui affiche le groupe ou le programme suivant dans les cartes.
 */
public final class ProgramTextConsumer implements ValueConsumer {
    /**
     * Selects the target view: 0 to 2 show a group name in the description, any other value the
     * next program title.
     */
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
                if (group != null) {
                    holder.mediaCardDescription.setText(group.getCustomName());
                    holder.mediaCardDescription.setVisibility(View.VISIBLE);
                } else {
                    // With no group the description is hidden rather than left showing text from a
                    // recycled card.
                    holder.mediaCardDescription.setVisibility(View.GONE);
                }
                break;
            case 1:
                GroupEntity group_2 = (GroupEntity) value;
                if (group_2 != null) {
                    holder.mediaCardDescription.setText(group_2.getCustomName());
                    holder.mediaCardDescription.setVisibility(View.VISIBLE);
                } else {
                    holder.mediaCardDescription.setVisibility(View.GONE);
                }
                break;
            case 2:
                GroupEntity group_3 = (GroupEntity) value;
                if (group_3 != null) {
                    holder.mediaCardDescription.setText(group_3.getCustomName());
                    holder.mediaCardDescription.setVisibility(View.VISIBLE);
                } else {
                    holder.mediaCardDescription.setVisibility(View.GONE);
                }
                break;
            default:
                EPGEntity epgEntity = (EPGEntity) value;
                // A missing entry or title shows the "no next program" text, so a recycled card
                // never keeps an old title.
                if (epgEntity != null && epgEntity.title != null) {
                    holder.nextProgramText.setText(epgEntity.title);
                } else {
                    holder.nextProgramText.setText(R.string.no_next_program);
                }
                break;
        }
    }
}
