/*
 * Runs FilmsActivity group steps picked by mode. Mode 0 loads a group entity by id and passes it
 * to the UI thread. Mode 1 renames a group both in the database and in the activity's cached group
 * lists. Any other mode loads content for a group. Modes 0 and 1 both finish by posting a
 * UI-thread task that carries the outcome.
 */
package app.epg;

import android.util.Log;

import app.async.callbacks.EpgApplyTask;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;

/**
 * Group lookup, rename and content loading steps of FilmsActivity, chosen by mode.
 */
public final class FilmsGroupTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final long groupId;
    public final String groupName;

    public FilmsGroupTask(FilmsActivity activity, long groupId, String groupName, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /**
     * This constructor always sets mode 2, which takes the content-loading branch; it takes the
     * name before the id.
     */
    public FilmsGroupTask(FilmsActivity activity, String groupName, long groupId) {
        this.mode = 2;
        this.activity = activity;
        this.groupName = groupName;
        this.groupId = groupId;
    }

    @Override
    public final void run() {
        GroupEntity groupEntity = null;
        switch (mode) {
            case 0:
                long groupId = this.groupId;
                FilmsActivity act = activity;
                try {
                    // A failing lookup is logged and treated like a missing group, so the UI task
                    // receives null.
                    groupEntity = AppDatabase.getInstance(act.getApplicationContext()).groupDao().findById(groupId);
                } catch (Exception ex) {
                    Log.e("FadeMove", "Erreur lors de la r\u00c3\u00a9cup\u00c3\u00a9ration du groupe pour le contr\u00c3\u00b4le PIN", ex);
                    groupEntity = null;
                }

                // EpgApplyTask in mode 5 receives the entity, or null, along with the id and the
                // name.
                act.runOnUiThread(new EpgApplyTask(this.activity, groupEntity, groupId, this.groupName, 5));
                return;

            case 1:
                long gid = this.groupId;
                String newName = this.groupName;
                boolean success = false;
                try {
                    this.activity.groupDao.renameGroup(gid, newName);
                    // Each cached list of every type is scanned, and each entry with this id gets
                    // the new custom name. Null lists and null entries are skipped.
                    for (List<GroupEntity> list : (java.util.Collection<List<GroupEntity>>) activity.cachedListsByType.values()) {
                        if (list == null) continue;
                        for (GroupEntity g : list) {
                            if (g != null && g.getId() == gid) {
                                g.setCustomName(newName);
                            }
                        }
                    }
                    // success is true only if the database rename and the cache update both finish
                    // without an exception.
                    success = true;
                } catch (Exception e) {
                    Log.e("FadeMove", "renameIntegratedMenuGroup: unable to rename group", e);
                }
                FilmsActivity fa = activity;
                fa.runOnUiThread(new DispatchRunnable2(fa, success, gid, newName));
                return;

            default:
                FilmsActivity fActivity = this.activity;
                FilmsDelayedTask task = new FilmsDelayedTask(fActivity, this.groupId, 0);
                // The group name field is passed here as the content type argument, together with
                // a FilmsDelayedTask that holds the group id.
                fActivity.loadContentForType(this.groupName, this.groupId, true, task);
        }

    }
}
