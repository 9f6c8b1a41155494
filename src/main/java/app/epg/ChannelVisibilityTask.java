/*
 * Runs one of several actions on a channel visibility list fragment, picked by the mode given at
 * construction. Modes 0 and 2 reset channel order and channel names. They rewrite the fragment's
 * items in memory, write the change through its DAOs and broadcast that metadata changed. They
 * then hand a new instance of this class to the UI thread: mode 5 or 3 on success, mode 6 or 4 on
 * failure. The remaining modes are UI-thread actions: refreshing the list and buttons, showing the
 * error toast, restoring focus or reverting a pending move.
 */
package app.epg;

import android.util.Log;

import androidx.media3.datasource.cache.a_2;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilitySortViewModel;
import com.albevo.wave_iptv.R;
import app.remotesync.SyncManager;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class ChannelVisibilityTask implements Runnable {
    /**
     * Selects the branch of run(); 0 to 9 each have their own case, and any other value falls to
     * the default, which only refreshes the two button states.
     */
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityTask(ChannelVisibilityListFragment channelVisibilityListFragment, int i10) {
        this.mode = i10;
        this.fragment = channelVisibilityListFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            // Reset order: the items are sorted, and each entry's position goes back to its
            // originalOrder. The stored order is rewritten in the way that matches the fragment's
            // current mode.
            case 0:
                ChannelVisibilityListFragment channelVisibilityListFragment = this.fragment;
                try {
                    // In favourites mode each entry's originalOrder is written through favoriteDao
                    // for this provider and playlist. Without a DAO only the in-memory positions
                    // change.
                    if (channelVisibilityListFragment.favoritesMode) {
                        Collections.sort(channelVisibilityListFragment.items, new a_2(12));
                        if (channelVisibilityListFragment.favoriteDao != null) {
                            for (ChannelEntry channelEntry : (ArrayList<ChannelEntry>) channelVisibilityListFragment.items) {
                                int iIntValue = channelEntry.originalOrder;
                                channelVisibilityListFragment.favoriteDao.updateCategory(channelEntry.channelId, iIntValue, channelVisibilityListFragment.providerId, channelVisibilityListFragment.playlistId);
                                channelEntry.position = iIntValue;
                            }
                            // The sync request is made once, after every entry is written, rather
                            // than once per entry.
                            SyncManager.getInstance(channelVisibilityListFragment.requireContext().getApplicationContext()).requestSync();
                        } else {
                            for (ChannelEntry channelEntry2 : (ArrayList<ChannelEntry>) channelVisibilityListFragment.items) {
                                channelEntry2.position = channelEntry2.originalOrder;
                            }
                        }
                    } else if (channelVisibilityListFragment.customOrderMode) {
                        // Custom order: a negative originalOrder is replaced by the entry's index
                        // in the sorted list, and the counter advances for every entry. For
                        // example, sorted entries with originalOrder 0, -1, 5 get positions 0, 1,
                        // 5.
                        Collections.sort(channelVisibilityListFragment.items, new a_2(13));
                        int i10 = 0;
                        if (channelVisibilityListFragment.customGroupDao != null) {
                            for (ChannelEntry channelEntry3 : (ArrayList<ChannelEntry>) channelVisibilityListFragment.items) {
                                int iIntValue2 = channelEntry3.originalOrder;
                                if (iIntValue2 < 0) {
                                    iIntValue2 = i10;
                                }
                                Long l10 = channelEntry3.customEntryId;
                                // An entry without a customEntryId is repositioned only in memory.
                                if (l10 != null) {
                                    channelVisibilityListFragment.customGroupDao.updatePosition(iIntValue2, l10);
                                }
                                channelEntry3.position = iIntValue2;
                                i10++;
                            }
                        } else {
                            for (ChannelEntry channelEntry4 : (ArrayList<ChannelEntry>) channelVisibilityListFragment.items) {
                                int iIntValue3 = channelEntry4.originalOrder;
                                if (iIntValue3 < 0) {
                                    iIntValue3 = i10;
                                }
                                channelEntry4.position = iIntValue3;
                                i10++;
                            }
                        }
                    } else {
                        // In plain group mode deleteByIds runs for this provider, playlist and
                        // group before the items are sorted and their positions restored.
                        channelVisibilityListFragment.chaineDao.deleteByIds(channelVisibilityListFragment.providerId, channelVisibilityListFragment.playlistId, channelVisibilityListFragment.groupId);
                        Collections.sort(channelVisibilityListFragment.items, new a_2(14));
                        for (ChannelEntry channelEntry5 : (ArrayList<ChannelEntry>) channelVisibilityListFragment.items) {
                            channelEntry5.position = channelEntry5.originalOrder;
                        }
                    }
                    // Listeners are notified before the UI action is queued. The isAdded check
                    // guards requireActivity, which throws once the fragment is detached.
                    channelVisibilityListFragment.broadcastMetadataChanged();
                    if (channelVisibilityListFragment.isAdded()) {
                        channelVisibilityListFragment.requireActivity().runOnUiThread(new ChannelVisibilityTask(channelVisibilityListFragment, 5));
                    }
                } catch (Exception e) {
                    Log.e("ContentValues", "performResetOrder error", e);
                    if (channelVisibilityListFragment.isAdded()) {
                        channelVisibilityListFragment.requireActivity().runOnUiThread(new ChannelVisibilityTask(channelVisibilityListFragment, 6));
                    }
                }
                return;
            // Mode 1 runs on the UI thread when a toggle fails: it shows the error toast, clears
            // busy, refreshes both buttons and focuses the toggle-all button.
            case 1:
                ChannelVisibilityListFragment channelVisibilityListFragment2 = this.fragment;
                AppUtils.makeToast(channelVisibilityListFragment2.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                channelVisibilityListFragment2.busy = false;
                channelVisibilityListFragment2.updateToggleAllButton();
                channelVisibilityListFragment2.updateVisibilityButtons();
                channelVisibilityListFragment2.toggleAllButton.requestFocus();
                return;
            // Reset names: each entry's displayName goes back to originalName, with null becoming
            // the empty string, and nameOverridden is cleared.
            case 2:
                ChannelVisibilityListFragment channelVisibilityListFragment3 = this.fragment;
                try {
                    // In custom order mode the stored override is cleared per channel with
                    // updateByKey(null, ...). Otherwise one updateByIds call covers the provider,
                    // playlist and group, and the loop only updates memory.
                    if (channelVisibilityListFragment3.customOrderMode) {
                        for (ChannelEntry channelEntry6 : (ArrayList<ChannelEntry>) channelVisibilityListFragment3.items) {
                            String str = channelEntry6.originalName;
                            if (str == null) {
                                str = "";
                            }
                            channelEntry6.displayName = str;
                            channelEntry6.nameOverridden = false;
                            channelVisibilityListFragment3.chaineDao.updateByKey(null, channelVisibilityListFragment3.providerId, channelEntry6.channelId, channelVisibilityListFragment3.playlistId);
                        }
                    } else {
                        channelVisibilityListFragment3.chaineDao.updateByIds(channelVisibilityListFragment3.providerId, channelVisibilityListFragment3.playlistId, channelVisibilityListFragment3.groupId);
                        for (ChannelEntry channelEntry7 : (ArrayList<ChannelEntry>) channelVisibilityListFragment3.items) {
                            String str2 = channelEntry7.originalName;
                            if (str2 == null) {
                                str2 = "";
                            }
                            channelEntry7.displayName = str2;
                            channelEntry7.nameOverridden = false;
                        }
                    }
                    channelVisibilityListFragment3.broadcastMetadataChanged();
                    if (channelVisibilityListFragment3.isAdded()) {
                        channelVisibilityListFragment3.requireActivity().runOnUiThread(new ChannelVisibilityTask(channelVisibilityListFragment3, 3));
                    }
                } catch (Exception e) {
                    Log.e("ContentValues", "performResetNames error", e);
                    if (channelVisibilityListFragment3.isAdded()) {
                        channelVisibilityListFragment3.requireActivity().runOnUiThread(new ChannelVisibilityTask(channelVisibilityListFragment3, 4));
                    }
                }
                return;
            // Follows a successful name reset: the whole list is redrawn, since any displayed name
            // may have changed.
            case 3:
                ChannelVisibilityListFragment channelVisibilityListFragment4 = this.fragment;
                channelVisibilityListFragment4.adapter.notifyDataSetChanged();
                channelVisibilityListFragment4.updateToggleAllButton();
                channelVisibilityListFragment4.updateVisibilityButtons();
                channelVisibilityListFragment4.requestDefaultFocus();
                channelVisibilityListFragment4.clearHelpHighlight();
                return;
            case 4:
                AppUtils.makeToast(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
            // Follows a successful order reset: the sort chosen for this group is applied again.
            // SortOrder.NONE is used when there is no view model or its value is null, and false
            // is passed as the second argument.
            case 5:
                ChannelVisibilityListFragment channelVisibilityListFragment5 = this.fragment;
                SortOrder value = SortOrder.NONE;
                ChannelVisibilitySortViewModel channelVisibilitySortViewModel = channelVisibilityListFragment5.sortViewModel;
                if (channelVisibilitySortViewModel != null) {
                    SortOrder sortOrder = channelVisibilitySortViewModel.getSortState(channelVisibilityListFragment5.groupId).getValue();
                    if (sortOrder != null) {
                        value = sortOrder;
                    }
                }
                channelVisibilityListFragment5.sortChannels(value, false);
                channelVisibilityListFragment5.updateToggleAllButton();
                channelVisibilityListFragment5.updateVisibilityButtons();
                channelVisibilityListFragment5.requestDefaultFocus();
                channelVisibilityListFragment5.clearHelpHighlight();
                return;
            case 6:
                AppUtils.makeToast(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
            // Modes 7 to 9 are single UI actions: focusing the list, reverting a pending move with
            // false, and the error toast.
            case 7:
                this.fragment.requestListFocus();
                return;
            case 8:
                this.fragment.revertPendingMove(false);
                return;
            case 9:
                AppUtils.makeToast(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
            // Any mode without its own case only refreshes the toggle-all and visibility buttons.
            default:
                ChannelVisibilityListFragment channelVisibilityListFragment6 = this.fragment;
                channelVisibilityListFragment6.updateToggleAllButton();
                channelVisibilityListFragment6.updateVisibilityButtons();
                return;
        }
    }
}
