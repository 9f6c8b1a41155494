/*
 * Finishes an automatic EPG mapping on a group. It ends the loading state, broadcasts an
 * EPG-updated intent carrying the playlist id, and flags the host activity when assignments
 * changed. It then shows a summary toast, evicts this group's matching cached load state from the
 * shared view model, and queues a reload on the fragment's executor. Every reported figure is
 * captured at construction, so run reads only these snapshots plus the fragment's current ids.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentStateViewModel;
import com.albevo.wave_iptv.R;

/** Finalise l'application automatique du mapping EPG sur un groupe : notifie, affiche un bilan et recharge. */
public final class EpgAutoApplyTask implements Runnable {
    /** Fragment hôte. */
    public final EpgChannelAssignmentGroupAutoFragment fragment;
    /** Nombre d'affectations modifiées. */
    public final int changedCount;
    /** Texte listant les cibles (pour le toast). */
    public final String targetNames;
    /** Nombre de chaînes traitées (pour le toast). */
    public final int appliedCount;
    /** Nombre de sources EPG effectives. */
    public final int sourceCount;

    /**
     * Crée la task d'application auto.
     *
     * @param fragment fragment hôte
     * @param changedCount nombre d'affectations modifiées
     * @param targetNames texte listant les cibles
     * @param appliedCount nombre de chaînes traitées
     * @param sourceCount nombre effectif de sources EPG
     */
    public EpgAutoApplyTask(EpgChannelAssignmentGroupAutoFragment fragment,
               int changedCount,
               String targetNames,
               int appliedCount,
               int sourceCount) {
        this.fragment = fragment;
        this.changedCount = changedCount;
        this.targetNames = targetNames;
        this.appliedCount = appliedCount;
        this.sourceCount = sourceCount;
    }

    @Override
    public final void run() {
        EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
        int changedCount = this.changedCount;
        String targets = this.targetNames;
        int appliedCount = this.appliedCount;
        int sourceCount = this.sourceCount;
        int duration = Toast.LENGTH_SHORT;
        // Loading is switched off here and switched back on just before the reload is queued.
        fragment.setLoadingState(false);
        // requireContext throws when the fragment is detached. The isAdded guard and the swallowed
        // exception keep a broadcast failure from stopping the toast, cache eviction and reload.
        if (fragment.isAdded()) {
            try {
                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
                intent.putExtra("extra_epg_playlist_id", fragment.playlistId);
                LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                // The same intent goes out twice: once through LocalBroadcastManager for
                // in-process receivers, and once through the context for receivers registered with
                // the system.
                fragment.requireContext().sendBroadcast(intent);
            } catch (Exception ignored) {
            }
        }
        EpgAssignmentHost host = fragment.getAssignmentHost();
        // The host is cast to EpgChannelAssignmentActivity. hasPlaylistResult is only ever set to
        // true, and only when at least one assignment changed. A run with changedCount 0 leaves it
        // untouched.
        if (host != null && changedCount > 0) {
            ((EpgChannelAssignmentActivity) host).hasPlaylistResult = true;
        }

        String targetsLine;
        // The targets line needs both a non-empty name text and at least one applied channel. With
        // appliedCount 0 it stays null and the toast keeps the short duration.
        if (!TextUtils.isEmpty(targets) && appliedCount > 0) {
            targetsLine = fragment.getString(R.string.epg_channel_assignment_group_auto_apply_targets_format, targets);
        } else {
            targetsLine = null;
        }
        String message;
        // With sourceCount 3 and appliedCount 12, the with-source format gets both numbers. With
        // sourceCount 0, the plain format gets only the 12.
        if (sourceCount > 0) {
            message = fragment.getString(R.string.epg_channel_assignment_group_auto_apply_done_with_source,
                    appliedCount, sourceCount);
        } else {
            message = fragment.getString(R.string.epg_channel_assignment_group_auto_apply_done, appliedCount);
        }
        // Appending the targets line makes a two-line message, so the toast switches to
        // LENGTH_LONG.
        if (!TextUtils.isEmpty(targetsLine)) {
            message = message + "\n" + targetsLine;
            duration = Toast.LENGTH_LONG;
        }
        AppUtils.makeCustomToast(fragment.requireContext(), message, duration).show();

        EpgChannelAssignmentStateViewModel stateViewModel = fragment.stateViewModel;
        if (stateViewModel != null) {
            long userId = fragment.userId;
            long playlistId = fragment.playlistId;
            long groupId = fragment.groupId;
            // The view model itself is the lock for its cache. The entry keyed by groupId is
            // removed only when its startMs, endMs and positionMs fields equal this user, playlist
            // and group ids. An entry stored for another user or playlist is kept.
            synchronized (stateViewModel) {
                LoadState4 cached1 = (LoadState4) stateViewModel.cache.get(groupId);
                if (cached1 != null && cached1.startMs == userId && cached1.endMs == playlistId && cached1.positionMs == groupId) {
                    stateViewModel.cache.remove(Long.valueOf(groupId));
                }
            }
        }

        fragment.setLoadingState(true);
        // The eviction above runs before the reload is queued, so no matching entry for this group
        // is left in the cache when the reload task starts.
        EpgAssignmentTask2 reloadTask = new EpgAssignmentTask2(fragment, 3);
        fragment.executor.execute(reloadTask);
    }
}
