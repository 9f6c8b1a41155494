package epg;

import java.util.List;

import app.epg.MiniEpgAdapter;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Runs once the live player's mini guide shows a new programme list (the commit callback of
 * submitList; androidx.activity.o_2 kind 4 hands it, kind 3 is the only one): the programme on air
 * is selected and scrolled to, else the first one.
 */
public final class ListUpdateCallbackTask implements Runnable {

    public final VideoPlayerActivity_TV activity;
    public final List programs;
    public final int kind;

    public ListUpdateCallbackTask(VideoPlayerActivity_TV activity, List programs, int kind) {
        this.activity = activity;
        this.programs = programs;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 3) {
            throw new UnsupportedOperationException("epg.ListUpdateCallbackTask kind " + kind + " is not written");
        }
        MiniEpgAdapter adapter = activity.miniEpgAdapter;
        if (adapter == null || !adapter.pendingSelect) {
            return;
        }
        adapter.pendingSelect = false;
        int index = adapter.findCurrentProgramIndex();
        if (index < 0 && !programs.isEmpty()) {
            index = 0;
        }
        if (index >= 0) {
            adapter.setSelectedPosition(index);
            activity.scrollToItem(index);
        }
    }
}
