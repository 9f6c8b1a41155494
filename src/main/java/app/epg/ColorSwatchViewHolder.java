/*
 * Handles a click on one row of a subtitle colour list. The row reads its option's colour and
 * compares it with the colour stored in the shared adapter's selectedPosition field. If the two
 * differ, it finds the old and new rows by linear scan, stores the new colour and redraws both
 * rows. It then passes the colour to the adapter's listener.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class ColorSwatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final SelectionListAdapter adapter;
    public final ImageView checkmark;
    public final TextView label;
    public final View swatch;

    public ColorSwatchViewHolder(SelectionListAdapter selectionListAdapter, View view) {
        super(view);
        this.adapter = selectionListAdapter;
        this.swatch = view.findViewById(R.id.subtitleColorSwatch);
        this.label = (TextView) view.findViewById(R.id.subtitleColorLabel);
        this.checkmark = (ImageView) view.findViewById(R.id.subtitleColorCheckmark);
        view.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // -1 is RecyclerView.NO_POSITION, meaning the row is not currently bound to an adapter
        // item, so the click is ignored.
        int bindingAdapterPosition = getBindingAdapterPosition();
        if (bindingAdapterPosition == -1) {
            return;
        }
        SelectionListAdapter selectionListAdapter = this.adapter;
        ArrayList items = selectionListAdapter.items;
        int colorValue = ((SubtitleColorOption) items.get(bindingAdapterPosition)).colorValue;
        // selectedPosition holds a colour value, not a row index. Clicking the colour that is
        // already selected returns here, with no redraw and no listener call.
        int previousColor = selectionListAdapter.selectedPosition;
        if (previousColor == colorValue) {
            return;
        }
        int newIndex = -1;
        // Finds the first row whose colour equals the old selection. previousIndex ends at -1 when
        // no row has it, for example when nothing matching was selected before.
        int previousIndex = 0;
        while (true) {
            if (previousIndex >= items.size()) {
                previousIndex = -1;
                break;
            } else if (((SubtitleColorOption) items.get(previousIndex)).colorValue == previousColor) {
                break;
            } else {
                previousIndex++;
            }
        }
        // The new colour is stored before notifyItemChanged, so any rebind of the two rows reads
        // the updated selection.
        selectionListAdapter.selectedPosition = colorValue;
        // Rows match by colour value, so if two options share a colour, only the first of them is
        // redrawn as selected.
        int index = 0;
        while (true) {
            if (index >= items.size()) {
                break;
            } else if (((SubtitleColorOption) items.get(index)).colorValue == colorValue) {
                newIndex = index;
                break;
            } else {
                index++;
            }
        }
        if (previousIndex >= 0) {
            selectionListAdapter.notifyItemChanged(previousIndex);
        }
        if (newIndex >= 0) {
            selectionListAdapter.notifyItemChanged(newIndex);
        }
        // The listener is cast to PlayerOverlayState. A listener of any other type throws
        // ClassCastException here, while a null listener just ends the click.
        PlayerOverlayState playerOverlayState = (PlayerOverlayState) selectionListAdapter.listener;
        if (playerOverlayState == null) {
            return;
        }
        // Only the text color changes; the listener (kind 3) stores it and restyles the preview
        // with the full current set.
        playerOverlayState.onSubtitleSelected(colorValue);
    }
}
