/*
 * Finishes one of three actions, chosen by mode, and casts owner to the type that mode expects.
 * Mode 0 applies the result of saving the group order in the films screen. Mode 1 saves a group
 * visibility change from the visibility list fragment and broadcasts it. Any other mode applies
 * and loads a selection in the TV player. The constructors set every field once, and run only
 * reads them.
 */
package app.epg;

import android.content.Intent;
import android.widget.Toast;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Runnable à plusieurs modes : résultat de la sauvegarde de l'ordre des groupes,
 * changement de visibilité d'un groupe, sélection dans le lecteur TV.
 */
public final class ActivityActionTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final boolean success;
    public final long targetGroupId;

    /**
     * This constructor always sets mode 0, so the films activity it takes becomes the owner that
     * mode 0 casts.
     */
    public ActivityActionTask(FilmsActivity activity, boolean success, long targetGroupId) {
        this.mode = 0;
        this.owner = activity;
        this.success = success;
        this.targetGroupId = targetGroupId;
    }

    /**
     * owner must match mode: FilmsActivity for 0, GroupVisibilityListFragment for 1 and
     * VideoPlayerActivity_TV for any other value, or the cast in run throws ClassCastException.
     */
    public ActivityActionTask(Object owner, long targetGroupId, boolean success, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.targetGroupId = targetGroupId;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FilmsActivity activity = (FilmsActivity) owner;
                if (!success) {
                    // Échec de sauvegarde
                    activity.flushPendingSelection(true);
                    AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_erreur_sauvegarde_ordre), Toast.LENGTH_SHORT).show();
                    // Both branches end with deferAutoScroll on the same target, so the list is
                    // brought back toward that group whether or not the save worked.
                    activity.deferAutoScroll(targetGroupId);
                } else {
                    // Succès de sauvegarde : remplacer la liste du cache par la liste actuelle de l'adapter
                    String cacheKey = FilmsActivity.normalizeGroupKey(activity.pendingGroup);
                    if (activity.groupAdapter != null) {
                        // A copy is stored so that later edits to the adapter's list don't change
                        // the cached order.
                        activity.cachedListsByType.put(cacheKey, new ArrayList<>(activity.groupAdapter.groups));
                    }

                    // This must run after the put above, so the adapter is rebuilt from the order
                    // that was just saved.
                    activity.refreshAdapterFromCache();

                    activity.flushPendingSelection(false);

                    // A target id of 0 or below skips reselecting and scrolling, but the broadcast
                    // and the deferred scroll still happen.
                    if (targetGroupId > 0 && activity.groupAdapter != null) {
                        activity.groupAdapter.setSelectedGroupById(targetGroupId);
                        activity.scrollToGroupPosition(targetGroupId);
                    }

                    // Diffuser le changement d'ordre des groupes
                    Intent broadcastIntent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);

                    activity.deferAutoScroll(targetGroupId);
                }
                return;
            }
            case 1: {
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) owner;
                try {
                    // In mode 1 the success field carries the visibility flag, and the entity is
                    // tagged with the fragment's lastRequestId.
                    GroupVisibilityEntity entity = new GroupVisibilityEntity(fragment.lastRequestId, targetGroupId, success);
                    fragment.visibilityDao.saveVisibility(entity);
                    Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED");
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                } catch (Exception e) {
                    // Any exception from the save or the broadcast lands here. getActivity is null
                    // once the fragment is detached, and then nothing is posted.
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new GroupVisibilityTask(fragment, 6));
                    }
                }
                return;
            }
            default: {
                VideoPlayerActivity_TV player = (VideoPlayerActivity_TV) owner;
                // The selection is applied before it is loaded. The success field is passed on as
                // the last loadSelection argument.
                player.applySelection(targetGroupId, false, false, true);
                player.loadSelection(targetGroupId, true, false, success);
                // Clearing the player's pending task after the load means no stale selection task
                // stays referenced.
                player.pendingSelectionTask = null;
                return;
            }
        }
    }
}
