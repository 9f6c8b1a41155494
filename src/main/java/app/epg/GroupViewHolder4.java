/*
 * Row holder for GroupAdapter that looks up its name, item count and selected-marker views once,
 * when the holder is created, so binding code can reach them directly.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class GroupViewHolder4 extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView countView;
    public final View selectedView;
    public final GroupAdapter adapter;

    public GroupViewHolder4(GroupAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The casts require these ids to be TextViews in the layout. An id the layout lacks leaves
        // its field null.
        this.nameView = (TextView) view.findViewById(R.id.tvGroupName);
        this.countView = (TextView) view.findViewById(R.id.tvItemCount);
        ImageView dragHandle = (ImageView) view.findViewById(R.id.ivHandle);
        this.selectedView = view.findViewById(R.id.viewSelected);
    }
}
