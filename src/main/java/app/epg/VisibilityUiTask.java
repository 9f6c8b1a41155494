package app.epg;

import android.content.Context;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.R;

import app.util.AppUtils;

/**
 * UI follow-up of the group visibility "show all / hide all" toggle (VisibilityUpdateTask), run on
 * the main thread: kind 0 after the rows were saved, kind 1 after the save failed. focusToggle
 * puts the focus back on the toggle button.
 */
public final class VisibilityUiTask implements Runnable {
    public final int kind;
    public final GroupVisibilityListFragment fragment;
    public final boolean focusToggle;

    public VisibilityUiTask(GroupVisibilityListFragment fragment, boolean focusToggle, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.focusToggle = focusToggle;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // The toggle shows every group when one was hidden and hides all otherwise, the value
            // the task saved; the list is unchanged while the toggle is loading.
            boolean visible = fragment.hasHiddenGroups();
            for (RecordHolder group : fragment.groups) group.flagged = visible;
            fragment.refreshAdapter();
        } else {
            Context context = fragment.getContext();
            if (context != null) {
                AppUtils.makeToast(context, context.getString(R.string.toast_erreur_sauvegarde_visibilit), 0).show();
            }
        }
        fragment.onLoadingFinished(focusToggle);
    }
}
