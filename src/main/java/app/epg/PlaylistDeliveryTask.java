package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands the watch history read in the background to the films screen (FilmsActionRunnable,
 * kind 7, on the UI thread): the sorted list is shown, or the history's empty message.
 */
public final class PlaylistDeliveryTask implements Runnable {
    public final FilmsActivity activity;
    public final HashMap watchTimes;
    public final ArrayList items;
    public final int kind;

    public PlaylistDeliveryTask(FilmsActivity activity, HashMap watchTimes, ArrayList items, int kind) {
        this.activity = activity;
        this.watchTimes = watchTimes;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isDestroyed() || activity.isFinishing()) return;
        activity.isLoading = false;
        activity.hideLoadingIndicator();
        activity.applyItems(items, true);
        // A TV-home link's film or series (activeFilterId) takes the focus once its row is laid out.
        if (activity.activeFilterId > 0 && activity.recyclerView != null) activity.recyclerView.post(activity::focusMatchingItem);
        if (items.isEmpty()) {
            activity.showEmptyMessage("Historique de lecture");
        } else {
            activity.showContentList();
        }
        activity.updateClearButton();
        activity.updateCountIndicator(0);
    }
}
