/*
 * Opens a group of FilmsActivity or handles it being locked, using state captured when the task
 * was built. It first asks the activity through isStateChanged whether this group id and the
 * captured selection still apply; if that returns true the task stops with no side effects. An
 * unlocked group clears the locked placeholder, records the selection in the EpgStore and then
 * runs onOpen. A locked group takes one of the two paths described below.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import app.dialog.GroupEntityCreator;
import app.session.EpgStore;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Ouvre un groupe de FilmsActivity, ou demande son déverrouillage s'il est verrouillé.
 */
public final class GroupUnlockTask implements Runnable {
        public final FilmsActivity activity;
        public final GroupEntity group;
        public final EpgStore epgStore;
        public final Runnable onOpen;
        public final Runnable onLocked;
        /**
         * Selection captured at creation time, compared with the activity's state before acting;
         * may be null.
         */
        public final Long selectedGroupId;
        /**
         * Both ids go unchanged to selectGroup; primaryId is also passed to the unlock dialog.
         */
        public final long primaryId;

        public final long secondaryId;

        /**
         * locked chooses between opening and the locked path; canUnlock is read only when locked
         * is true.
         */
        public final boolean locked;
        public final boolean canUnlock;

        public GroupUnlockTask(FilmsActivity filmsActivity, Long selectedGroupId, GroupEntity groupEntity, boolean locked, EpgStore epgStore, long primaryId, long secondaryId, Runnable onOpen, boolean canUnlock, Runnable onLocked) {
            this.activity = filmsActivity;
            this.selectedGroupId = selectedGroupId;
            this.group = groupEntity;
            this.locked = locked;
            this.epgStore = epgStore;
            this.primaryId = primaryId;
            this.secondaryId = secondaryId;
            this.onOpen = onOpen;
            this.canUnlock = canUnlock;
            this.onLocked = onLocked;
        }

        @Override // java.lang.Runnable
        public final void run() {
            DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
            FilmsActivity filmsActivity = this.activity;
            filmsActivity.getClass();
            GroupEntity groupEntity = this.group;
            long id = groupEntity.getId();
            Long selectedGroupId = this.selectedGroupId;
            if (filmsActivity.isStateChanged(id, selectedGroupId)) {
                return;
            }
            EpgStore epgStore = this.epgStore;
            Runnable onOpen = this.onOpen;
            boolean locked = this.locked;
            long primaryId = this.primaryId;
            long secondaryId = this.secondaryId;
            if (!locked) {
                filmsActivity.hideLockedPlaceholder();
                // The selection is stored before onOpen runs, so the callback sees the new group.
                epgStore.selectGroup(primaryId, secondaryId, groupEntity.getId());
                if (onOpen != null) {
                    onOpen.run();
                }
                return;
            }
            Runnable onLocked = this.onLocked;
            // A locked group either opens the unlock dialog, with onOpen run through
            // GroupAccessListener when access is granted, or, when unlocking is not allowed, shows
            // the locked state and runs onLocked when one is given.
            if (this.canUnlock) {
                // The dialog title includes the group's display name; the second listener receives
                // the captured selection, the group and onLocked.
                GroupEntityCreator.showUnlockDialog(filmsActivity, primaryId, filmsActivity.getString(R.string.dialog_unlock_group_title, filmsActivity.getGroupDisplayName(groupEntity)), filmsActivity.getString(R.string.dialog_unlock_group_message), filmsActivity.getString(R.string.dialog_unlock_group_button), new GroupAccessListener(filmsActivity, selectedGroupId, groupEntity, epgStore, primaryId, secondaryId, onOpen), new androidx.fragment.app.g_2(7, filmsActivity, selectedGroupId, groupEntity, onLocked), null);
            } else {
                filmsActivity.showLockedGroupPlaceholder(groupEntity);
                if (onLocked != null) {
                    onLocked.run();
                }
            }
        }
}
