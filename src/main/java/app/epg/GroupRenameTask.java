package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.GroupListFragment;

/**
 * Saves a group's new name from the group list, off the main thread, then shows it in the row.
 * A null name clears the custom name (resetName is then true) and the row falls back to the
 * group's original name.
 */
public final class GroupRenameTask implements Runnable {
    public final GroupListFragment fragment;
    public final String newName;
    public final long groupId;
    public final boolean resetName;

    public GroupRenameTask(GroupListFragment fragment, String newName, long groupId, boolean resetName) {
        this.fragment = fragment;
        this.newName = newName;
        this.groupId = groupId;
        this.resetName = resetName;
    }

    @Override
    public void run() {
        try {
            fragment.groupDao.renameGroup(groupId, newName);
        } catch (Exception e) {
            Log.e("GroupListFragment", "rename failed for group " + groupId, e);
            return;
        }
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.requireActivity().runOnUiThread(() -> {
            for (int i = 0; i < fragment.groups.size(); i++) {
                ChannelGroup group = fragment.groups.get(i);
                if (group.groupId != groupId) {
                    continue;
                }
                group.customName = newName;
                group.renamed = !resetName;
                group.displayName = resetName || newName == null ? group.originalName : newName;
                if (fragment.adapter != null) {
                    fragment.adapter.notifyItemChanged(i);
                }
                break;
            }
            fragment.refreshButtons();
        });
    }
}
