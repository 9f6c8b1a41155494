/*
 * Caches one section row's views once per holder, including the reorder handle, along with the
 * SelectionListAdapter that owns the row.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class SectionViewHolder3 extends RecyclerView.ViewHolder {
    public final SelectionListAdapter adapter;
    public final View selectionView;
    public final TextView nameView;
    public final View reorderHandle;
    public final TextView statusView;
    public final SwitchCompat visibilitySwitch;

    public SectionViewHolder3(SelectionListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.selectionView = view.findViewById(R.id.viewSelection);
        this.nameView = (TextView) view.findViewById(R.id.textSectionName);
        this.statusView = (TextView) view.findViewById(R.id.textSectionStatus);
        this.visibilitySwitch = (SwitchCompat) view.findViewById(R.id.switchSectionVisibility);
        // findViewById returns null for an id the layout lacks, so each field is non-null only
        // when the inflated layout supplies that id.
        this.reorderHandle = view.findViewById(R.id.imageReorder);
    }
}
