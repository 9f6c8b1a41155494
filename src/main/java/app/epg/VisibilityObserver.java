/*
 * Reacts to LiveData values for a group visibility screen, with the action code picking the role.
 * Code 0 tracks a load-failure flag. Code 1 takes a Long id and, for each non-null value,
 * registers a code 2 observer on the active playlist id data. Code 2 stores its Long and starts a
 * background group load once both stored values are non-zero. A changed value relocks parental
 * access, and a null value in code 1 or code 2 clears the groups and shows a toast.
 */
package app.epg;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.R;

import app.util.AppUtils;

import java.util.concurrent.Executor;

public final class VisibilityObserver implements Observer {

    public final int action;

    public final GroupVisibilityListFragment fragment;

    /**
     * This is per instance and only the code 1 observer sets it: it holds the code 2 observer
     * registered last, so the next id can remove it before adding a new one.
     */
    private VisibilityObserver playlistObserver;

    public VisibilityObserver(GroupVisibilityListFragment groupVisibilityListFragment, int i) {
        this.action = i;
        this.fragment = groupVisibilityListFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.action) {
            case 0:
                Boolean bool = (Boolean) obj;
                GroupVisibilityListFragment groupVisibilityListFragment = this.fragment;
                // A null value counts as false.
                boolean z = bool != null && bool.booleanValue();
                // A changed flag is redrawn through a task posted to the fragment view, which is
                // skipped if the view is gone; an unchanged flag refreshes the adapter directly.
                if (groupVisibilityListFragment.dataLoadFailed != z) {
                    groupVisibilityListFragment.dataLoadFailed = z;
                    if (groupVisibilityListFragment.getView() != null) {
                        groupVisibilityListFragment.getView().post(new GroupVisibilityTask(groupVisibilityListFragment, 1));
                        return;
                    }
                    return;
                }
                groupVisibilityListFragment.dataLoadFailed = z;
                groupVisibilityListFragment.refreshAdapter();
                return;
            case 1:
                Long newRequestId = (Long) obj;
                GroupVisibilityListFragment groupVisibilityListFragment2 = this.fragment;
                if (newRequestId != null) {
                    long previousRequestId = groupVisibilityListFragment2.lastRequestId;
                    groupVisibilityListFragment2.lastRequestId = newRequestId.longValue();
                    // The compare is with the previous value, so a repeat of the same id keeps
                    // parental access unlocked; only a different id relocks it and updates the
                    // button.
                    if (previousRequestId != groupVisibilityListFragment2.lastRequestId) {
                        groupVisibilityListFragment2.parentalUnlocked = false;
                        groupVisibilityListFragment2.updateParentalButton();
                    }
                    // Each non-null id replaces the observer on the active playlist id.
                    if (this.playlistObserver != null) {
                        groupVisibilityListFragment2.groupStateHolder.activePlaylistIdData.removeObserver(this.playlistObserver);
                    }
                    this.playlistObserver = new VisibilityObserver(groupVisibilityListFragment2, 2);
                    // The observer is bound to the view lifecycle owner, so LiveData drops the
                    // registration when the fragment's view is destroyed.
                    groupVisibilityListFragment2.groupStateHolder.activePlaylistIdData.observe(groupVisibilityListFragment2.getViewLifecycleOwner(), this.playlistObserver);
                    return;
                }
                // Null id: the list is emptied and the adapter notified if it exists, the toggle
                // button is updated, help state 6 is set, parental access is relocked and a toast
                // is shown.
                groupVisibilityListFragment2.groups.clear();
                RecyclerView.Adapter adapter = groupVisibilityListFragment2.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                groupVisibilityListFragment2.updateToggleButton();
                groupVisibilityListFragment2.setHelpState(6);
                groupVisibilityListFragment2.parentalUnlocked = false;
                groupVisibilityListFragment2.updateParentalButton();
                AppUtils.makeCustomToast(groupVisibilityListFragment2.getContext(), groupVisibilityListFragment2.getString(R.string.toast_erreur_utilisateur_veuillez_vous), 0).show();
                return;
            default:
                Long newRequestTime = (Long) obj;
                GroupVisibilityListFragment groupVisibilityListFragment3 = this.fragment;
                if (newRequestTime != null) {
                    long previousRequestTime = groupVisibilityListFragment3.lastRequestTime;
                    groupVisibilityListFragment3.lastRequestTime = newRequestTime.longValue();
                    if (previousRequestTime != groupVisibilityListFragment3.lastRequestTime) {
                        groupVisibilityListFragment3.parentalUnlocked = false;
                        groupVisibilityListFragment3.updateParentalButton();
                    }
                    Executor executor = groupVisibilityListFragment3.getExecutor();
                    // A zero in either stored value blocks the load; for example, an id of 42 with
                    // a stored time of 0 starts nothing.
                    if (groupVisibilityListFragment3.lastRequestId != 0 && groupVisibilityListFragment3.lastRequestTime != 0) {
                        executor.execute(new GroupVisibilityTask(groupVisibilityListFragment3, 2));
                        return;
                    }
                    return;
                }
                // This is the same reset as for a null id, but with a different toast message.
                groupVisibilityListFragment3.groups.clear();
                RecyclerView.Adapter adapter2 = groupVisibilityListFragment3.adapter;
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                groupVisibilityListFragment3.updateToggleButton();
                groupVisibilityListFragment3.setHelpState(6);
                groupVisibilityListFragment3.parentalUnlocked = false;
                groupVisibilityListFragment3.updateParentalButton();
                AppUtils.makeCustomToast(groupVisibilityListFragment3.getContext(), groupVisibilityListFragment3.getString(R.string.toast_aucune_playlist_active_slectionne), 0).show();
                return;
        }
    }
}
