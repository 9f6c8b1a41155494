/*
 * Posted steps for SerieDetailsActivity's season and episode lists. In modes 0, 1 and 4, position
 * is a list position; in mode 2 it is a season number.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SerieDetailsTask3 implements Runnable {

    public final int mode;
    public final SerieDetailsActivity activity;
    public final int position;

    public SerieDetailsTask3(SerieDetailsActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    /**
     * Mode 1 focuses the episode row; if the row is not laid out yet, it retries once after 150 ms
     * as mode 4, which gives up silently. Mode 2 loads the season synchronously and clears
     * episodeSyncRunning in finally, so a failed load still releases the flag. Mode 3 passes the
     * position value to seasonLoadRequested.remove.
     */
    @Override public final void run() { switch(this.mode) { case 0: this.activity.seasonRecycler.scrollToPosition(this.position); return; case 1: { RecyclerView recycler = this.activity.episodesRecycler; int index = this.position; RecyclerView.ViewHolder viewHolder = recycler.findViewHolderForAdapterPosition(index); View view = viewHolder == null ? null : viewHolder.itemView; if (view != null) { view.requestFocus(); } else { this.activity.episodesRecycler.postDelayed(new SerieDetailsTask3(this.activity, index, 4), 150L); } return; } case 2: { int season = this.position; SerieDetailsActivity activity = this.activity; AtomicBoolean episodeSyncRunning = activity.episodeSyncRunning; try { activity.loadEpisodesSync(season, true); } finally { episodeSyncRunning.set(false); } return; } case 3: this.activity.seasonLoadRequested.remove(this.position); return; default: { RecyclerView recycler = this.activity.episodesRecycler; RecyclerView.ViewHolder viewHolder = recycler.findViewHolderForAdapterPosition(this.position); View view = viewHolder == null ? null : viewHolder.itemView; if (view != null) { view.requestFocus(); } return; } } }
}
