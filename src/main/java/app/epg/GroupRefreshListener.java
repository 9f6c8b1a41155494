/*
 * Receives activity results for the group management screen and reloads its group list in the
 * background. The default mode reloads only when the launched activity returned RESULT_OK (-1).
 * Mode 0 reloads whatever the result code. Each reload submits GroupListTask(groupList, 1) to a
 * new single-thread executor.
 */
package app.epg;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupManagementFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GroupRefreshListener implements androidx.activity.result.ActivityResultCallback<Object> {
    public final int mode;
    public final GroupManagementFragment fragment;

    public GroupRefreshListener(GroupManagementFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (mode) {
            default:
                androidx.activity.result.ActivityResult res = (androidx.activity.result.ActivityResult) result;
                GroupManagementFragment fg = fragment;
                if (res.getResultCode() == -1) {
                    GroupListFragment groupList = fg.groupListFragment;
                    // The child list fragment can be absent, and in that case there is nothing to
                    // refresh.
                    if (groupList != null) {
                        ExecutorService ex = Executors.newSingleThreadExecutor();
                        ex.execute(new GroupListTask(groupList, 1));
                        // shutdown() still runs the task already submitted, then lets the
                        // executor's thread end instead of idling.
                        ex.shutdown();
                    }
                }
                break;
            case 0:
                androidx.activity.result.ActivityResult res2 = (androidx.activity.result.ActivityResult) result;
                // This mode ignores the result code, so a cancelled activity also triggers a
                // reload.
                GroupListFragment groupList = fragment.groupListFragment;
                if (groupList != null) {
                    ExecutorService ex = Executors.newSingleThreadExecutor();
                    ex.execute(new GroupListTask(groupList, 1));
                    ex.shutdown();
                }
                break;
        }
    }
}
