package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Kind 7 (ChannelListRefresher): after the live player's group list got new groups, it is
 * scrolled to position and that row takes the focus once laid out.
 */
public final class ListPositionTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final int position;
    public final int kind;

    public ListPositionTask(VideoPlayerActivity_TV activity, int position, int kind) {
        this.activity = activity;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (!(activity.groupAdapter instanceof GroupNavigatorAdapter)) return;
        final RecyclerView list = ((GroupNavigatorAdapter) activity.groupAdapter).recyclerView;
        if (list == null || position < 0) return;
        list.scrollToPosition(position);
        list.post(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) holder.itemView.requestFocus();
        });
    }
}
