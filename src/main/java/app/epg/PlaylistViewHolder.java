/*
 * Caches a playlist row's name text and selected indicator, found by id once in the constructor so
 * binding skips findViewById. Either is null if the row layout lacks that id.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

/**
 * ViewHolder for playlist items
 */
public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final ImageView selectedIndicator;

    public PlaylistViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tvPlaylistItemName);
        selectedIndicator = (ImageView) itemView.findViewById(R.id.ivPlaylistSelectedIndicator);
    }
}
