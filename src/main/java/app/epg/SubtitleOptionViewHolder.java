/*
 * Row for one subtitle option: a click selects that option, redraws the old and new rows and
 * reports the choice to the listener.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

import app.theme.IntPair;

// ===========================================
// ViewHolder d'une option de sous-titres
// ===========================================
public final class SubtitleOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView label;
    public final ImageView checkmark;
    public final SelectionListAdapter adapter;

    /**
     * The holder is its own click listener, registered once here for the life of the row view.
     */
    public SubtitleOptionViewHolder(SelectionListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        label = itemView.findViewById(R.id.subtitleTextOptionLabel);
        checkmark = itemView.findViewById(R.id.subtitleTextOptionCheckmark);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getBindingAdapterPosition();
        // NO_POSITION means the row is not bound to the adapter at this moment, so the click is
        // dropped.
        if (position == RecyclerView.NO_POSITION) return;

        IntPair option = (IntPair) adapter.items.get(position);
        int newIndex = option.first;
        // selectedPosition holds an option's first value rather than a row position, so the rows
        // are found by searching the items.
        int oldIndex = adapter.selectedPosition;
        // Clicking the option that is already selected does nothing: no redraw and no callback.
        if (oldIndex == newIndex) return;

        // Trouver l'ancien item sélectionné pour mise à jour UI
        int oldPosition = -1;
        for (int i = 0; i < adapter.items.size(); i++) {
            if (((IntPair) adapter.items.get(i)).first == oldIndex) {
                oldPosition = i;
                break;
            }
        }

        adapter.selectedPosition = newIndex;

        // Trouver le nouvel item sélectionné
        int newPosition = -1;
        // For example, with items whose first values are -1, 0 and 2 and a selection of 0,
        // clicking the third row gives old row 1 and new row 2.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (((IntPair) adapter.items.get(i)).first == newIndex) {
                newPosition = i;
                break;
            }
        }

        // Mettre à jour l'UI
        if (oldPosition >= 0) adapter.notifyItemChanged(oldPosition);
        if (newPosition >= 0) adapter.notifyItemChanged(newPosition);

        // Callback
        if (adapter.listener != null) {
            ((PlayerOverlayState) adapter.listener).onSubtitleSelected(newIndex);
        }
    }
}
