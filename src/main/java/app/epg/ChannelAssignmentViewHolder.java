/*
 * Holds the six views of one channel row in the EPG channel assignment list, each looked up once
 * by id when the holder is created. Binding code can then set them directly without searching the
 * layout again.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

/**
 * One channel row of the EPG channel assignment list (ItemListAdapter kind 1).
 */
public final class ChannelAssignmentViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    public final TextView nameView;
    public final TextView tvgIdView;
    public final TextView preferredSourceView;
    public final TextView mappingCountView;
    public final TextView modeChip;

    /**
     * findViewById returns null rather than throwing when an id is missing, so the row layout must
     * contain all six ids for binding to work.
     */
    public ChannelAssignmentViewHolder(View view) {
        super(view);
        contentView = view.findViewById(R.id.layoutChannelAssignmentContent);
        nameView = view.findViewById(R.id.tvChannelAssignmentName);
        tvgIdView = view.findViewById(R.id.tvChannelAssignmentTvgId);
        preferredSourceView = view.findViewById(R.id.tvChannelAssignmentPreferred);
        mappingCountView = view.findViewById(R.id.tvChannelAssignmentMappingCount);
        modeChip = view.findViewById(R.id.tvChannelAssignmentMode);
    }
}
