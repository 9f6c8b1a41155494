package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

/** One card of a global search section row (see ChannelFocusPresenter). */
public final class ChannelItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView playlistView;
    /** Key of the item bound last; background lookups for another key are dropped. */
    public String boundKey;
    public Object item;

    public ChannelItemViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.ivGlobalSearchCardImage);
        titleView = itemView.findViewById(R.id.tvGlobalSearchCardTitle);
        subtitleView = itemView.findViewById(R.id.tvGlobalSearchCardSubtitle);
        playlistView = itemView.findViewById(R.id.tvGlobalSearchCardPlaylist);
    }
}
