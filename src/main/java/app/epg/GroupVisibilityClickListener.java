/*
 * Handles two buttons on the group-visibility screen. Kind 0 calls showDialog with the visibility
 * title when data loaded without failure. After a failed load it retries through a UiTask on the
 * fragment's executor, but only if both the request id and the request time are non-zero;
 * otherwise it shows an error toast. Any other kind toggles all groups. It ignores clicks while
 * loading and calls showDialog when data is fine; after a failed load it sets help state 6, shows
 * a toast, or hands a copy of the groups to a VisibilityUpdateTask.
 */
package app.epg;

import android.content.Context;
import android.view.View;

import app.session.EpgStore;
import app.util.AppUtils;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.R;

import java.util.ArrayList;

public final class GroupVisibilityClickListener implements View.OnClickListener {
    public final int kind;
    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityClickListener(GroupVisibilityListFragment groupVisibilityListFragment, int kind) {
        this.kind = kind;
        this.fragment = groupVisibilityListFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Records whether the toggle-all button held focus at click time; the flag is passed on to
        // the update task.
        boolean hadFocus = false;
        switch (kind) {
            case 0:
                GroupVisibilityListFragment groupVisibilityListFragment = this.fragment;
                // Nothing happens once the fragment is detached, because requireContext and
                // getString need an attached fragment.
                if (groupVisibilityListFragment.isAdded()) {
                    if (!groupVisibilityListFragment.dataLoadFailed) {
                        groupVisibilityListFragment.showDialog(groupVisibilityListFragment.getString(R.string.menu_visibilit_des_groupes));
                        return;
                    }
                    // Both values must be non-zero, e.g. id 5 with a time of 0 still falls through
                    // to the error toast.
                    if (groupVisibilityListFragment.lastRequestId != 0) {
                        long requestTime = groupVisibilityListFragment.lastRequestTime;
                        if (requestTime != 0) {
                            EpgStore epgStore = EpgStore.getInstance(groupVisibilityListFragment.requireContext());
                            groupVisibilityListFragment.getExecutor().execute(new UiTask(groupVisibilityListFragment, epgStore, 19));
                            return;
                        }
                    }
                    AppUtils.makeCustomToast(groupVisibilityListFragment.requireContext(), groupVisibilityListFragment.getString(R.string.toast_erreur_utilisateur_impossible_de), 0).show();
                    return;
                }
                return;
            default:
                GroupVisibilityListFragment groupVisibilityListFragment2 = this.fragment;
                // isLoading blocks re-entry: a click while it is true returns at once, and it is
                // set to true before the task is queued.
                if (!groupVisibilityListFragment2.isLoading) {
                    if (!groupVisibilityListFragment2.dataLoadFailed) {
                        groupVisibilityListFragment2.showDialog(groupVisibilityListFragment2.getString(R.string.menu_visibilit_des_groupes));
                        return;
                    }
                    ArrayList groupList = groupVisibilityListFragment2.groups;
                    // With no groups there is nothing to toggle, so only the toggle button and
                    // help state 6 are updated.
                    if (groupList.isEmpty()) {
                        groupVisibilityListFragment2.updateToggleButton();
                        groupVisibilityListFragment2.setHelpState(6);
                        return;
                    } else if (groupVisibilityListFragment2.lastRequestId == 0) {
                        // getContext can be null when the fragment is detached; the toast is then
                        // skipped, but the toggle button is still refreshed.
                        Context context = groupVisibilityListFragment2.getContext();
                        if (context != null) {
                            AppUtils.makeCustomToast(context, context.getString(R.string.toast_erreur_utilisateur_impossible_de), 0).show();
                        }
                        groupVisibilityListFragment2.updateToggleButton();
                        return;
                    } else {
                        Context context2 = groupVisibilityListFragment2.getContext();
                        if (context2 == null) {
                            groupVisibilityListFragment2.updateToggleButton();
                            return;
                        }
                        View toggleView = groupVisibilityListFragment2.toggleAllButton;
                        if (toggleView != null && toggleView.hasFocus()) {
                            hadFocus = true;
                        }
                        // Computed before the handoff, so the task works from the hidden-group
                        // state at click time.
                        boolean hasHiddenGroups = groupVisibilityListFragment2.hasHiddenGroups();
                        // The task gets its own copy, so later changes to the fragment's list do
                        // not alter what the executor thread iterates.
                        ArrayList groupsCopy = new ArrayList(groupList);
                        groupVisibilityListFragment2.isLoading = true;
                        groupVisibilityListFragment2.getExecutor().execute(new VisibilityUpdateTask(groupVisibilityListFragment2, groupsCopy, hasHiddenGroups, context2, hadFocus));
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
