/*
 * Applies freshly loaded guide data to the favourites rows already shown by a
 * FavoritesPanelManager's adapter, and redraws only rows whose programme changed. Each incoming
 * entry is matched by channelId against the items extracted from the adapter's current list. The
 * matched item, not the incoming one, is then looked up in epgByName by its channel's tvgId and
 * updated in place. Both modes share these steps and differ only in logging. It calls
 * notifyItemChanged, which RecyclerView expects on the main thread.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Runnable pour la mise à jour EPG (refresh silencieux / détaillé).
 */
public final class EpgRefreshTask2 implements Runnable {

    /**
     * 0 selects the silent pass; any other value runs the detailed pass, which differs only in
     * what it logs.
     */
    public final int mode;
    public final FavoritesPanelManager owner;
    /**
     * Raw list read as EpgProgressState; only each element's channel.channelId is used, to find
     * the matching row in the adapter.
     */
    public final ArrayList entries;
    /**
     * Keyed by a channel's tvgId and holding EPGEntity values; a missing key means no guide data
     * for that channel.
     */
    public final HashMap epgByName;

    public EpgRefreshTask2(FavoritesPanelManager owner, ArrayList entries, HashMap epgByName, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.entries = entries;
        this.epgByName = epgByName;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FavoritesPanelManager m = this.owner;
                VideoPlayerActivity_TV activity = m.activity;
                // Returns before touching the adapter once the activity is finishing or destroyed,
                // or when no adapter exists, so a late post does nothing.
                if (activity.isFinishing() || activity.isDestroyed() || m.adapter == null) return;
                FavoritesAdapter adapter = m.adapter;
                ArrayList existing = FavoritesPanelManager.extractChannels(adapter.getCurrentList());
                boolean anyUpdate = false;
                for (EpgProgressState newEntry : (ArrayList<EpgProgressState>) this.entries) {
                    EpgProgressState found = null;
                    int idx = -1;
                    // Linear scan where the first existing item with the same channelId wins, so
                    // the cost grows with entries times rows.
                    for (int i = 0; i < existing.size(); i++) {
                        if (((EpgProgressState) existing.get(i)).channel.channelId == newEntry.channel.channelId) {
                            found = (EpgProgressState) existing.get(i);
                            idx = i;
                            break;
                        }
                    }
                    // Entries with no matching row are skipped; this pass never adds rows to the
                    // panel.
                    if (found == null) continue;
                    String lookupKey = found.channel.tvgId;
                    EPGEntity epg = (EPGEntity) this.epgByName.get(lookupKey);
                    if (epg != null) {
                        String oldT = found.title;
                        // Title and start are saved before update mutates found, so the test below
                        // compares old and new values.
                        long oldS = found.startMillis;
                        found.update(epg);
                        // If update leaves title and startMillis as they were, for example still
                        // News starting at 1000, the row is not redrawn.
                        if (Objects.equals(oldT, found.title) && oldS == found.startMillis) continue;
                    } else {
                        // A row already showing the localized not-available title with start 0 is
                        // treated as a placeholder and skipped, which avoids a redundant redraw.
                        if (activity.getString(R.string.text_information_non_disponible).equals(found.title) && found.startMillis == 0) continue;
                        found.update(null);
                    }
                    // Maps the list index to an adapter position: when position 0 has view type 0,
                    // every row shifts by one, so index 2 becomes position 3.
                    int adapterPos = idx + (adapter.getItemViewType(0) == 0 ? 1 : 0);
                    // A shifted position outside the adapter's range is skipped, and mode 0 skips
                    // it without logging.
                    if (adapterPos >= 0 && adapterPos < adapter.getItemCount()) {
                        adapter.notifyItemChanged(adapterPos);
                        anyUpdate = true;
                    }
                }
                if (anyUpdate) Log.d("ChannelFavManager", "[PERF] EPG silencieux: mises à jour appliquées");
                return;
            }
            default: {
                FavoritesPanelManager m = this.owner;
                VideoPlayerActivity_TV activity = m.activity;
                if (activity.isFinishing() || activity.isDestroyed() || m.adapter == null) {
                    return;
                }
                FavoritesAdapter channelNavAdapter = m.adapter;
                ArrayList existingItems = FavoritesPanelManager.extractChannels(channelNavAdapter.getCurrentList());

                boolean itemsUpdated = false;
                for (EpgProgressState incomingItem : (ArrayList<EpgProgressState>) this.entries) {
                    EpgProgressState existingItemInAdapter = null;
                    int existingItemInAdapterIdx = -1;

                    for (int i = 0; i < existingItems.size(); i++) {
                        if (((EpgProgressState) existingItems.get(i)).channel.channelId == incomingItem.channel.channelId) {
                            existingItemInAdapter = (EpgProgressState) existingItems.get(i);
                            existingItemInAdapterIdx = i;
                            break;
                        }
                    }

                    if (existingItemInAdapter != null) {
                        ChaineTVEntity currentChannelEntity = existingItemInAdapter.channel;
                        String currentKey = currentChannelEntity.tvgId;
                        // Same lookup and change test as the silent mode; the original title and
                        // start are captured before update mutates the item.
                        EPGEntity detailedEpg = (EPGEntity) this.epgByName.get(currentKey);

                        String originalTitle = existingItemInAdapter.title;
                        long originalStartTime = existingItemInAdapter.startMillis;

                        if (detailedEpg != null) {
                            existingItemInAdapter.update(detailedEpg);
                            if (Objects.equals(originalTitle, existingItemInAdapter.title) &&
                                    originalStartTime == existingItemInAdapter.startMillis) {
                                continue; // No actual change in EPG
                            }
                        } else {
                            // No detailed EPG, check if already placeholder
                            if (activity.getString(R.string.text_information_non_disponible).equals(existingItemInAdapter.title) && existingItemInAdapter.startMillis == 0) {
                                continue; // Already placeholder
                            } else {
                                existingItemInAdapter.update(null); // Apply placeholder
                            }
                        }

                        int adapterItemPosition = existingItemInAdapterIdx;
                        if (channelNavAdapter.getItemViewType(0) == 0) {
                            adapterItemPosition++;
                        }

                        if (adapterItemPosition >= 0 && adapterItemPosition < channelNavAdapter.getItemCount()) {
                            channelNavAdapter.notifyItemChanged(adapterItemPosition);
                            itemsUpdated = true; // Mark that an update occurred for logging
                        } else {
                            // Unlike mode 0, an out-of-range position is logged together with the
                            // channel's display name.
                            Log.e("ChannelFavManager", "Phase 2: Position adaptateur invalide (" +
                                    adapterItemPosition + ") pour " + currentChannelEntity.getDisplayName());
                        }
                    }
                }
                // Logged only when no row was redrawn in this pass.
                if (!itemsUpdated) {
                    Log.d("ChannelFavManager", "Phase 2: EPG détaillés chargés, aucun changement majeur détecté pour les items (ou déjà à jour avec placeholders).");
                }
                return;
            }
        }
    }
}
