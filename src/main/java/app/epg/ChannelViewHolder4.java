/*
 * Holds one channel row's views, looked up once when the holder is built, plus a reference to the
 * SelectionListAdapter that owns the row.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class ChannelViewHolder4 extends RecyclerView.ViewHolder {
    public final SelectionListAdapter adapter;
    public final View selectionView;
    public final TextView nameView;
    public final TextView statusView;
    public final SwitchCompat visibilitySwitch;

    public ChannelViewHolder4(SelectionListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // findViewById returns null for an id the inflated layout lacks, so every field is usable
        // only if the layout has all four ids.
        this.selectionView = view.findViewById(R.id.viewSelection);
        this.nameView = (TextView) view.findViewById(R.id.textChannelName);
        this.statusView = (TextView) view.findViewById(R.id.textChannelStatus);
        this.visibilitySwitch = (SwitchCompat) view.findViewById(R.id.switchChannelVisibility);
    }
}
