/*
 * Focus listener that updates the help state of a group visibility fragment when a view gains
 * focus; losing focus changes nothing. Mode picks the state: mode 0 uses 6 when the fragment's
 * group list is empty and 5 otherwise, mode 1 uses 2, and any other mode uses 3.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

public final class FocusFilterListener implements View.OnFocusChangeListener {
    public final int mode;
    public final GroupVisibilityListFragment fragment;

    public FocusFilterListener(GroupVisibilityListFragment groupVisibilityListFragment, int mode) {
        this.mode = mode;
        this.fragment = groupVisibilityListFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                GroupVisibilityListFragment groupVisibilityListFragment = this.fragment;
                if (hasFocus) {
                    // The emptiness check runs on each focus gain, so it reflects the list at that
                    // moment.
                    groupVisibilityListFragment.setHelpState(groupVisibilityListFragment.groups.isEmpty() ? 6 : 5);
                    return;
                }
                return;
            case 1:
                GroupVisibilityListFragment groupVisibilityListFragment2 = this.fragment;
                if (hasFocus) {
                    groupVisibilityListFragment2.setHelpState(2);
                    return;
                }
                return;
            default:
                GroupVisibilityListFragment groupVisibilityListFragment3 = this.fragment;
                if (hasFocus) {
                    groupVisibilityListFragment3.setHelpState(3);
                    return;
                }
                return;
        }
    }
}
