/*
 * Handles the buttons of a group-list dialog, picked by the action code. Code 0 gathers the ids of
 * groups flagged as renamed and, when there are any, runs a dispatch task on a new single-thread
 * executor. Any other code returns focus to the fragment's action buttons.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.GroupListFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class GroupDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public final GroupListFragment fragment;

    public GroupDialogClickListener(GroupListFragment groupListFragment, int i) {
        this.action = i;
        this.fragment = groupListFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                GroupListFragment groupListFragment = this.fragment;
                HashSet hashSet = new HashSet();
                // Only renamed groups are collected; since keys go into a set, duplicate keys
                // count once.
                for (ChannelGroup item : groupListFragment.groups) {
                    if (item.renamed) {
                        hashSet.add(item.id);
                    }
                }
                if (!hashSet.isEmpty()) {
                    // The task receives both the id set and the executor it runs on; when no group
                    // was renamed, nothing is started.
                    Executor executor = Executors.newSingleThreadExecutor();
                    executor.execute(new DispatchTask(groupListFragment, hashSet, executor, 13));
                    return;
                }
                return;
            default:
                this.fragment.focusActionButtons();
                return;
        }
    }
}
