/*
 * Refreshes an owning favourites panel in steps that move between threads. Mode 0 checks a new
 * channel list against the channels the adapter shows, then either keeps that list or replaces it,
 * and queues mode 2 on the owner's executor. Modes 1 and 2 fetch the current programs for the
 * items' keys and post an EpgRefreshTask2 to the main looper. The default mode applies a list to
 * the adapter, clears the refreshing flag and switches between the empty view and the list. Each
 * step checks whether the activity is finishing or destroyed before it touches it.
 */
package app.epg;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.async.callbacks.ResultMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

public final class ListRefreshTask implements Runnable {
    private final int mode;
    private final FavoritesPanelManager owner;
    private final ArrayList items;

    public ListRefreshTask(FavoritesPanelManager owner, ArrayList items, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FavoritesPanelManager owner = this.owner;
                Activity activity = owner.activity;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // Both this list and the new items are read as EpgProgressState entries in the
                    // loop below.
                    ArrayList current = FavoritesPanelManager.extractChannels(owner.adapter.getCurrentList());
                    int currentSize = current.size();
                    ArrayList items = this.items;
                    int newSize = items.size();
                    Executor executor = owner.executor;
                    // Entries are compared one by one only when the lengths match; any size
                    // difference goes straight to replacing the adapter's items.
                    if (currentSize == newSize) {
                        // Same channels in the same order: keep the shown list and only refresh its EPG data
                        int i = 0;
                        while (true) {
                            // Reaching the end means every channel id matched, and the adapter's
                            // list is left as it is; with two empty lists nothing is scheduled.
                            if (i >= current.size()) {
                                if (!current.isEmpty()) {
                                    ArrayList copy = new ArrayList(current);
                                    executor.execute(new ListRefreshTask(owner, copy, 2));
                                }
                                return;
                            }
                            // The first differing channel id ends the loop, e.g. ids [3,7] against
                            // [3,9] differ at index 1, and the new list then replaces the
                            // adapter's items.
                            if (((EpgProgressState) current.get(i)).channel.channelId != ((EpgProgressState) items.get(i)).channel.channelId) {
                                break;
                            }
                            i++;
                        }
                    }
                    owner.adapter.setItems(items);
                    // An empty new list while the owner still reports favourites makes the panel
                    // refresh fully; an empty list without favourites just leaves the adapter
                    // empty, with no EPG fetch.
                    if (items.isEmpty() && owner.hasFavorites) {
                        owner.refreshPanel();
                    } else if (!items.isEmpty()) {
                        // Mode 2 runs on the executor, loads the current programs for these items
                        // and posts the result back to the main thread.
                        executor.execute(new ListRefreshTask(owner, items, 2));
                    }
                }
                break;
            }
            case 1: {
                FavoritesPanelManager owner = this.owner;
                ArrayList items = this.items;

                owner.getClass();
                if (!items.isEmpty()) {
                    Activity activity = owner.activity;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        // Each item goes through ResultMapper mode 7, EntityFilter mode 0 and
                        // distinct before the query, so each key is looked up once; the result map
                        // goes to EpgRefreshTask2 mode 1 on the main looper.
                        HashMap epg = owner.getCurrentPrograms((List)items.stream().map(new ResultMapper(7)).filter(new EntityFilter(0)).distinct().collect(Collectors.toList()));
                        (new Handler(Looper.getMainLooper())).post(new EpgRefreshTask2(owner, items, epg, 1));
                    }
                }
                break;
            }
            case 2: {
                FavoritesPanelManager owner = this.owner;
                ArrayList items = this.items;
                owner.getClass();
                if (!items.isEmpty()) {
                    Activity activity = owner.activity;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        // This matches mode 1 except that items are mapped with ResultMapper mode
                        // 5 and the posted EpgRefreshTask2 uses mode 0.
                        HashMap epg = owner.getCurrentPrograms((List)items.stream().map(new ResultMapper(5)).filter(new EntityFilter(0)).distinct().collect(Collectors.toList()));
                        (new Handler(Looper.getMainLooper())).post(new EpgRefreshTask2(owner, items, epg, 0));
                    }
                }
                break;
            }
            default: {
                FavoritesPanelManager owner = this.owner;
                ArrayList items = this.items;
                // The refreshing flag is cleared on both paths, but the list and the visibility
                // changes are applied only while the activity is alive.
                if (!owner.activity.isFinishing() && !owner.activity.isDestroyed()) {
                    owner.adapter.setItems(items);
                    owner.loaded = true;
                    owner.refreshing = false;
                    View view;
                    // Exactly one of the empty placeholder and the recycler ends up visible;
                    // either view may be null and is then skipped.
                    if (items.isEmpty()) {
                        view = owner.emptyView;
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }

                        view = owner.recyclerView;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        view = owner.emptyView;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }

                        view = owner.recyclerView;
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    owner.refreshing = false;
                }
                break;
            }
        }
    }
}
