/*
 * Handles the group list's sort and reset buttons by kind. Kind 0 toggles sortMode between 2 and 3
 * and sorts with the comparator for that mode, while kind 1 sets sortMode to 1 and sorts by
 * PRIMARY_ORDER. Both then reindex, refresh the adapter and buttons, save the order, and focus the
 * action buttons. Any other kind shows a reset-group-names confirmation, and only when at least
 * one group is marked renamed.
 */
package app.epg;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.R;

import app.dialog.AlertBuilder;
import app.context.AppContext;
import obrafen.ui.DialogStyler;

import java.util.ArrayList;
import java.util.Collections;

public final class GroupListSortClickListener implements View.OnClickListener
{
    public final int kind;
    public final GroupListFragment fragment;

     public GroupListSortClickListener(GroupListFragment fragment,  int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        GroupListFragment fragment = this.fragment;
        switch (kind)
        {
            case 0:
                // Every kind first needs ensureEditAllowed to pass and a non-empty group list; if
                // either fails, the click does nothing.
                if (!fragment.ensureEditAllowed()) return;
                ArrayList<ChannelGroup> groups = fragment.groups;
                if (groups.isEmpty()) return;
                fragment.finishEditing(false);
                // Any mode other than 2, including 1 after the primary sort, switches to 2, and
                // mode 2 switches to 3. createSortComparator receives true only for mode 2.
                int nextMode = fragment.sortMode == 2 ? 3 : 2;
                fragment.sortMode = nextMode;
                Collections.sort(groups, GroupListFragment.createSortComparator(nextMode == 2));
                // Indexes are rewritten after sorting and before the adapter is notified and the
                // order is saved, so both see the new positions.
                GroupListFragment.reindexGroups(groups);
                RecyclerView.Adapter adapter = fragment.adapter;
                if (adapter != null) adapter.notifyDataSetChanged();
                fragment.refreshButtons();
                fragment.saveGroupOrder();
                fragment.focusActionButtons();
                return;
            case 1:
                if (!fragment.ensureEditAllowed()) return;
                ArrayList<ChannelGroup> groups2 = fragment.groups;
                if (groups2.isEmpty()) return;
                fragment.finishEditing(false);
                fragment.sortMode = 1;
                Collections.sort(groups2, GroupListFragment.PRIMARY_ORDER);
                GroupListFragment.reindexGroups(groups2);
                RecyclerView.Adapter adapter2 = fragment.adapter;
                if (adapter2 != null) adapter2.notifyDataSetChanged();
                fragment.refreshButtons();
                fragment.saveGroupOrder();
                fragment.focusActionButtons();
                return;
            default:
                break;
        }
        if (!fragment.ensureEditAllowed()) return;
        ArrayList<ChannelGroup> groups3 = fragment.groups;
        if (groups3.isEmpty()) return;
        boolean hasCustomName = false;
        for (ChannelGroup group : groups3)
        {
            if (group.renamed)
            {
                hasCustomName = true;
                break;
            }
        }
        // With no renamed group there is nothing to reset, so no dialog is shown.
        if (!hasCustomName) return;
        // A detached fragment has no context, and this check keeps requireContext below from
        // throwing.
        if (fragment.getContext() == null) return;
        AppContext appContext = DialogStyler.themedContext(fragment.requireContext());
        AlertBuilder builder = new AlertBuilder(appContext);
        builder.setTitle(R.string.dialog_reset_group_names_title);
        builder.setMessage(R.string.dialog_reset_group_names_message);
        Dialog dialog = DialogStyler.createDialog(builder.setPositiveButton(R.string.btn_confirmer, new GroupDialogClickListener(fragment, 0))
                .setNegativeButton(R.string.text_annuler, new GroupDialogClickListener(fragment, 1)), null);
        DialogStyler.attachListener(dialog, new DismissListener(fragment, 2));
        dialog.show();
    }
}
