/*
 * Runs one of two group-list jobs for GroupListFragment, chosen by kind. Kind 0 persists the list:
 * for each ChannelGroup it writes the position through the group DAO and logs the new order. Any
 * other kind applies the list to the fragment. It replaces the fragment's groups, leaves edit
 * mode, clears the selection and the saved original order, and refreshes the buttons and the
 * adapter.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.dao.GroupDao;

import java.util.ArrayList;
import java.util.Iterator;

public final class GroupListUpdater implements Runnable {
    public final int kind;
    public final GroupListFragment fragment;
    public final ArrayList groups;

    public GroupListUpdater(GroupListFragment groupListFragment, ArrayList groupList, int kind) {
        this.kind = kind;
        this.fragment = groupListFragment;
        this.groups = groupList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        GroupListFragment groupListFragment = this.fragment;
        ArrayList groupList = this.groups;
        switch (kind) {
            case 0:
                Iterator it = groupList.iterator();
                while (it.hasNext()) {
                    ChannelGroup channelGroup = (ChannelGroup) it.next();
                    GroupDao groupDao = groupListFragment.db.groupDao();
                    // Position is passed first and the group id second; each group costs one DAO
                    // call, so a list of 20 groups makes 20 updates.
                    groupDao.updateVisibility(channelGroup.position, channelGroup.groupId);
                    StringBuilder sb = new StringBuilder("  -> (BG Save) Groupe ID: ");
                    sb.append(channelGroup.groupId);
                    sb.append(" (");
                    sb.append(channelGroup.displayName);
                    sb.append(") nouvel ordre: ");
                    sb.append(channelGroup.position);
                    Log.v("GroupListFragment", sb.toString());
                }
                return;
            default:
                // Sort mode is set to 1 before the groups are replaced; the selection of -1 and
                // the null original order then leave no edit state tied to the previous list.
                groupListFragment.sortMode = 1;
                groupListFragment.groups.clear();
                groupListFragment.groups.addAll(groupList);
                groupListFragment.selectedPosition = -1;
                groupListFragment.originalOrder = null;
                groupListFragment.setEditing(false);
                groupListFragment.updateSortButton();
                groupListFragment.refreshButtons();
                GroupAdapter groupAdapter = groupListFragment.adapter;
                // The adapter may be null, in which case only the fragment's fields and buttons
                // are updated.
                if (groupAdapter != null) {
                    groupAdapter.setSelectedPosition(-1);
                    groupListFragment.adapter.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }
}
