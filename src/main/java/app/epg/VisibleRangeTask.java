/*
 * Runnable that finds which channel rows are on screen and hands them to the adapter's worker.
 * Kind 0 only posts a kind 1 task to the RecyclerView when the view and the adapter's activity are
 * both set, so the scan runs later on the UI thread rather than immediately. Kind 1 walks the
 * visible positions, keeps ChannelKey items whose channel has a tvgId, and submits those channels
 * with their positions. It submits them only when it can switch the adapter's busy flag from false
 * to true.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;
import java.util.List;

/** Kind 0 schedules kind 1, which collects the visible channels and hands them to the adapter's worker. */
public final class VisibleRangeTask implements Runnable {
    public final int kind;
    public final ChannelHistoryAdapter adapter;

    public VisibleRangeTask(ChannelHistoryAdapter adapter, int kind) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        ChannelHistoryAdapter adapter = this.adapter;

        switch (kind) {
            case 0:
                View view = adapter.recyclerView;
                if (view != null && adapter.activity != null) {
                    view.post(new VisibleRangeTask(adapter, 1));
                }
                return;

            default:
                if (adapter.recyclerView == null) return;
                // The cast assumes a LinearLayoutManager, and any other manager type throws
                // ClassCastException.
                LinearLayoutManager lm = (LinearLayoutManager) adapter.recyclerView.getLayoutManager();
                if (lm == null) return;
                int first = lm.findFirstVisibleItemPosition();
                int last = lm.findLastVisibleItemPosition();
                // A -1 means nothing is visible, as with an empty list, so nothing is collected or
                // sent.
                if (first == -1 || last == -1 || first > last) return;
                List<ChaineTVEntity> chainesAMarquerVues = new ArrayList<>();
                List<Integer> positionsChainesAMarquerVues = new ArrayList<>();
                for (int i = first; i <= last; i++) {
                    // Positions outside the current list are skipped, in case its size differs
                    // from the laid-out range.
                    if (i >= 0 && i < adapter.getCurrentList().size()) {
                        ValueSource item = (ValueSource) adapter.getCurrentList().get(i);
                        if (item instanceof ChannelKey) {
                            ChannelKey channelItem = (ChannelKey) item;
                            ChannelProgress progressData = channelItem.channelRef;
                            if (progressData != null && progressData.channel != null && progressData.channel.tvgId != null) {
                                chainesAMarquerVues.add(progressData.channel);
                                positionsChainesAMarquerVues.add(i);
                            }
                        }
                    }
                }
                // compareAndSet allows only one batch in flight: a scan that finds busy already
                // true drops its batch instead of queueing it, and an empty batch never sets the
                // flag.
                if (!chainesAMarquerVues.isEmpty() && adapter.busy.compareAndSet(
                        false,
                        true
                )) {
                    // The two lists are parallel: entry k of the positions list is the adapter
                    // position of the k-th collected channel.
                    adapter.worker.execute(new androidx.emoji2.text.l_2(
                            adapter,
                            chainesAMarquerVues,
                            positionsChainesAMarquerVues,
                            18
                    ));
                }
                break;
        }
    }
}
