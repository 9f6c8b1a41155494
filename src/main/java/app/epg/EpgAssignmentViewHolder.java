/*
 * Holds the six views of one channel-assignment row. They are looked up once when the holder is
 * created, so each bind reuses them instead of searching the row layout again.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class EpgAssignmentViewHolder
extends RecyclerView.ViewHolder {
    public final TextView channelNameView;
    public final TextView tvgIdView;
    public final TextView preferredSourceView;
    public final TextView modeView;
    public final TextView mappingCountView;
    public final ImageView configureIcon;

    public EpgAssignmentViewHolder(View view) {
        super(view);
        // findViewById returns null when the id is absent from the inflated layout, so each field
        // depends on the row layout containing that id.
        this.channelNameView = (TextView)view.findViewById(R.id.tvAssignmentChannelName);
        this.tvgIdView = (TextView)view.findViewById(R.id.tvAssignmentChannelTvgId);
        this.preferredSourceView = (TextView)view.findViewById(R.id.tvAssignmentPreferredSource);
        this.modeView = (TextView)view.findViewById(R.id.tvAssignmentMode);
        this.mappingCountView = (TextView)view.findViewById(R.id.tvAssignmentMappingCount);
        this.configureIcon = (ImageView)view.findViewById(R.id.ivConfigureChannelAssignment);
    }
}
