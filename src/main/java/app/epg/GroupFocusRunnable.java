/*
 * Posted work for a GroupManagementFragment. Kind 0 focuses the first child of the fragment's
 * RecyclerView; any other kind asks the fragment to refresh its adapter.
 */
package app.epg;

import com.albevo.wave_iptv.GroupManagementFragment;

public final class GroupFocusRunnable implements Runnable
{

    public final int kind;
    public final GroupManagementFragment fragment;

    public GroupFocusRunnable(GroupManagementFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        final GroupManagementFragment owner = fragment;
        switch (kind)
        {
            case 0:
                // With no attached children the focus request is skipped. Child 0 is the first
                // attached view, which is not necessarily adapter position 0.
                if (owner.recyclerView.getChildCount() > 0) {
                    owner.recyclerView.getChildAt(0).requestFocus();
                }
                break;
            default:
                owner.refreshAdapter();
                break;
        }
    }
}
