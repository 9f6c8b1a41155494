/*
 * Holds the group-name, item-count and selection-marker views of one group row, found once when
 * the row is created, together with the owning ItemListAdapter.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.R;

/** ViewHolder pour un groupe */
public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public final TextView groupNameView;
    public final TextView itemCountView;
    /**
     * findViewById returns null when the inflated row has no view with that id, so each of these
     * fields can be null.
     */
    public final View selectedView;
    public final ItemListAdapter adapter;

    public GroupViewHolder(ItemListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        groupNameView = itemView.findViewById(R.id.tvGroupName);
        itemCountView = itemView.findViewById(R.id.tvItemCount);
        selectedView = itemView.findViewById(R.id.viewSelected);
    }
}
