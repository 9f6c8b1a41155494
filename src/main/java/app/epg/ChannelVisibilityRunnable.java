/*
 * Runs one of three channel-visibility jobs for a ChannelVisibilityListFragment, chosen by kind.
 * Kind 0 writes the visible flag for the fragment's whole list through the DAO, broadcasts the
 * change and posts a kind 1 instance to the UI thread. Kind 1 refreshes the adapter, shows a toast
 * and clears the fragment's busy flag. Any other kind reads visible as "load favorites", builds a
 * ChannelEntry list from favorites, a custom group or a plain group, and hands it with the
 * custom-mode flag to an ActionRunnable on the UI thread.
 */
package app.epg;

import android.util.Log;
import android.widget.Toast;

import app.async.callbacks.ActionRunnable;
import app.util.AppUtils;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ChannelVisibilityRunnable implements Runnable {
    public final int kind;
    public final ChannelVisibilityListFragment fragment;
    public final boolean visible;

    public ChannelVisibilityRunnable(ChannelVisibilityListFragment fragment, boolean visible, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        int kind = this.kind;
        if (kind == 0) {
            ChannelVisibilityListFragment fragment = this.fragment;
            try {
                // In custom-order and favorites modes the list is not a single group, so each
                // channel is written by its id. Otherwise one setFavorite call keyed by groupId
                // covers the whole group, and only the in-memory entries are updated one by one.
                if (fragment.customOrderMode || fragment.favoritesMode) {
                    for (ChannelEntry entry : fragment.items) {
                        entry.hidden = visible;
                        fragment.chaineDao.updateFlag(fragment.providerId, entry.channelId, fragment.playlistId, visible);
                    }
                } else {
                    fragment.chaineDao.setFavorite(fragment.providerId, fragment.playlistId, fragment.groupId, visible);
                    for (ChannelEntry entry : fragment.items) {
                        entry.hidden = visible;
                    }
                }
                // Listeners are told only after every write in the loop has finished, and before
                // the UI step runs.
                fragment.broadcastMetadataChanged();
                // requireActivity throws when the fragment is detached. In that case busy is
                // cleared directly instead of through the UI step.
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new ChannelVisibilityRunnable(fragment, visible, 1));
                } else {
                    fragment.busy = false;
                }
            } catch (Exception e) {
                Log.e("ContentValues", "handleToggleAll: unable to toggle visibility for group=" + fragment.groupId, e);
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask(fragment, 1));
                } else {
                    fragment.busy = false;
                }
            }
        } else if (kind != 1) {
            ChannelVisibilityListFragment fragment = this.fragment;
            // In this branch the visible field selects favorites loading instead of a group load.
            boolean loadFavorites = this.visible;
            GroupEntity entity = null;
            // Group metadata is read only for a group load. A missing DAO, a missing row or a
            // lookup error all leave entity null, which sends the load down the plain-group path
            // below.
            if (!loadFavorites) {
                try {
                    GroupDao groupDao = fragment.groupDao;
                    if (groupDao != null) {
                        entity = groupDao.findById(fragment.groupId);
                    }
                } catch (Exception e) {
                    Log.w("ContentValues", "loadChannels: unable to load group metadata for id=" + fragment.groupId, e);
                }
            }

            boolean customMode = !loadFavorites && entity != null && entity.isCustom;
            List<ChannelEntry> parsedChannels;

            if (loadFavorites) {
                ChaineFavoriteDao favoriteDao = fragment.favoriteDao;
                // A missing DAO, or a providerId or playlistId of -1, yields an empty immutable
                // list.
                if (favoriteDao != null && fragment.providerId != -1 && fragment.playlistId != -1) {
                    List<ChaineTVEntity> favorites = favoriteDao.getFavoriteChaines(fragment.providerId, fragment.playlistId);
                    parsedChannels = new ArrayList<>(favorites.size());
                    // Favorites keep the DAO's order, and pos fills both index arguments, so the
                    // first favorite gets 0 and 0, the second 1 and 1.
                    int pos = 0;
                    for (ChaineTVEntity channel : favorites) {
                        String title = channel.getDisplayName();
                        boolean hasUrl = channel.getStreamUrl() != null && !channel.getStreamUrl().isEmpty();
                        // A null groupId is stored as -1. The final null stands where a
                        // custom-group entry id goes in the custom branch.
                        parsedChannels.add(new ChannelEntry(channel.channelId, channel.groupId != null ? channel.groupId : -1L, channel.name, title, channel.isHidden(), pos, pos, hasUrl, null));
                        pos++;
                    }
                } else {
                    parsedChannels = Collections.emptyList();
                }
            } else if (customMode) {
                CustomGroupEntryDao customGroupDao = fragment.customGroupDao;
                List<CustomGroupEntryEntity> entries = (customGroupDao != null)
                    ? customGroupDao.listForGroup(fragment.groupId)
                    : Collections.emptyList();

                parsedChannels = new ArrayList<>(entries.size());
                // Skipped entries do not advance the fallback position.
                int index = 0;
                for (CustomGroupEntryEntity entry : entries) {
                    if (entry == null || !"LIVE".equalsIgnoreCase(entry.contentType)) { continue; }
                    // An entry with playlistId 0 matches any playlist; any other value must equal
                    // the fragment's playlistId.
                    if (entry.playlistId != 0 && entry.playlistId != fragment.playlistId) { continue; }
                    
                    // The channel is looked up by number first within the current provider and
                    // playlist, then by number alone. In both calls contentId is narrowed to int.
                    ChaineTVEntity channel = fragment.chaineDao.findByNumberAndIds((int) entry.contentId, fragment.providerId, fragment.playlistId);
                    if (channel == null) {
                        channel = fragment.chaineDao.findByNumber((int) entry.contentId);
                    }

                    if (channel != null) {
                        // A stored position of 0 or more wins; otherwise the running index is
                        // used. Example: positions -1, 5, -1 with every channel found give 0, 5
                        // and 2. Entries whose channel is not found still advance index, because
                        // the increment runs outside the null check.
                        int storedIndex = entry.position >= 0 ? entry.position : index;
                        String displayTitle = channel.getDisplayName();
                        boolean hasUrl = channel.getStreamUrl() != null && !channel.getStreamUrl().isEmpty();
                        ChannelEntry newEntry = new ChannelEntry(channel.channelId, channel.groupId != null ? channel.groupId : -1L, channel.name, displayTitle, channel.isHidden(), storedIndex, storedIndex, hasUrl, entry.id);
                        parsedChannels.add(newEntry);
                    }
                    index++;
                }
                // Collections.sort is stable, so entries with equal keys keep the order in which
                // they were added above.
                Collections.sort(parsedChannels, Comparator.comparingInt(new SortKeyExtractor(1)));
            } else {
                List<ChaineTVEntity> channels = fragment.chaineDao.listByIds(fragment.providerId, fragment.playlistId, fragment.groupId);
                parsedChannels = new ArrayList<>(channels.size());
                for (ChaineTVEntity channel : channels) {
                    String title = channel.getDisplayName();
                    boolean hasUrl = channel.getStreamUrl() != null && !channel.getStreamUrl().isEmpty();
                    // A null order becomes Integer.MAX_VALUE. With the ascending comparingInt
                    // below, a key taken from either field puts such channels after all ordered
                    // ones.
                    int sourceIndex = channel.originalOrder != null ? channel.originalOrder : Integer.MAX_VALUE;
                    int orderIndex = channel.displayOrder != null ? channel.displayOrder : Integer.MAX_VALUE;
                    parsedChannels.add(new ChannelEntry(channel.channelId, channel.groupId != null ? channel.groupId : -1L, channel.name, title, channel.isHidden(), sourceIndex, orderIndex, hasUrl, null));
                }
                Collections.sort(parsedChannels, Comparator.comparingInt(new SortKeyExtractor(0)));
            }

            // When the fragment is detached, the loaded list is dropped and nothing is posted.
            if (fragment.isAdded()) {
                fragment.requireActivity().runOnUiThread(new ActionRunnable(fragment, customMode, parsedChannels, 2));
            }
        } else {
            // UI-thread step that follows a successful toggle.
            ChannelVisibilityListFragment fragment = this.fragment;
            fragment.adapter.notifyDataSetChanged();
            // The toast text follows the flag: true picks the hidden message, false the shown one.
            AppUtils.makeToast(fragment.requireContext(), this.visible ? R.string.toast_channels_hidden : R.string.toast_channels_shown, Toast.LENGTH_SHORT).show();
            // busy is cleared before the buttons are recomputed and focus returns to the
            // toggle-all button.
            fragment.busy = false;
            fragment.updateToggleAllButton();
            fragment.updateVisibilityButtons();
            fragment.toggleAllButton.requestFocus();
            fragment.clearHelpHighlight();
        }
    }
}
