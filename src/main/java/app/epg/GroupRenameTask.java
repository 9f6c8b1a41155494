package app.epg;

import com.albevo.wave_iptv.GroupListFragment;

/**
 * Saves a group's new name from the group list, off the main thread: DispatchRunnable2 kind 4
 * stores it (a null name clears the custom name, resetName then true) and FragmentUpdateTask shows
 * it in the row and sends ACTION_GROUP_NAME_CHANGED.
 */
public final class GroupRenameTask implements Runnable {
    private final DispatchRunnable2 rename;

    public GroupRenameTask(GroupListFragment fragment, String newName, long groupId, boolean resetName) {
        this.rename = new DispatchRunnable2(fragment, newName, groupId, resetName);
    }

    @Override
    public void run() {
        rename.run();
    }
}
