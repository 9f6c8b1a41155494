package app.epg;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupManagementFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reloads the group list after an activity returns.
 */
public final class GroupRefreshListener implements f.b_2 {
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
                f.a_2 res = (f.a_2) result;
                GroupManagementFragment fg = fragment;
                // Mode other than 0 reloads only on result code -1 (RESULT_OK); mode 0 reloads on
                // any result.
                if (res.a == -1) {
                    GroupListFragment groupList = fg.groupListFragment;
                    if (groupList != null) {
                        // Each reload uses its own single-thread executor, shut down after
                        // submission so its thread ends when the task finishes.
                        ExecutorService ex = Executors.newSingleThreadExecutor();
                        ex.execute(new GroupListTask(groupList, 1));
                        ex.shutdown();
                    }
                }
                break;
            case 0:
                f.a_2 res2 = (f.a_2) result;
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
