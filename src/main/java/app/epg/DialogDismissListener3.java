/*
 * Dismiss listener for a dialog over FilmsActivity that queues follow-up work for one group once
 * the dialog closes. Both kinds run the same steps. The activity's fetchCount is lowered by one if
 * positive. lastSelectId is pushed to at least 700 ms past the current uptime. A FilmsDelayedTask
 * (kind 1) for the group's id is then posted 220 ms later.
 */
package app.epg;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class DialogDismissListener3 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final FilmsActivity activity;
    public final GroupEntity group;

    public DialogDismissListener3(FilmsActivity activity, GroupEntity group, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                GroupEntity group = this.group;
                FilmsActivity activity = this.activity;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                activity.getClass();
                long id = group.getId();
                // The counter is clamped at zero, so an extra dismiss never drives it negative.
                int count = activity.fetchCount;
                if (count > 0) {
                    activity.fetchCount = count - 1;
                }
                long uptimeMillis = SystemClock.uptimeMillis();
                // max keeps any later deadline already set; e.g. at uptime 10000 with lastSelectId
                // 9000 it becomes 10700, but with 12000 it stays 12000.
                activity.lastSelectId = Math.max(activity.lastSelectId, uptimeMillis + 700);
                // The delay is 220 ms, so the task runs before the 700 ms window set above ends.
                activity.delayHandler3.postDelayed(new FilmsDelayedTask(activity, id, 1), 220L);
                break;
            default:
                GroupEntity group2 = this.group;
                FilmsActivity activity2 = this.activity;
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.decelerateInterpolator;
                activity2.getClass();
                long id2 = group2.getId();
                int count2 = activity2.fetchCount;
                if (count2 > 0) {
                    activity2.fetchCount = count2 - 1;
                }
                long uptimeMillis2 = SystemClock.uptimeMillis();
                activity2.lastSelectId = Math.max(activity2.lastSelectId, uptimeMillis2 + 700);
                activity2.delayHandler3.postDelayed(new FilmsDelayedTask(activity2, id2, 1), 220L);
                break;
        }
    }
}
