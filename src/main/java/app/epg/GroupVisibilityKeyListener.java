/*
 * Handles D-pad keys in the group visibility screen for two controls, with kind choosing which.
 * Kind 0 sends RIGHT to the toggle-all button, and any other kind sends LEFT to the parental
 * button. Both send UP to the selected item, and send DOWN to the first item when groups exist.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

/**
 * Configure la navigation clavier dans la liste de visibilité des groupes.
 */
public final class GroupVisibilityKeyListener implements View.OnKeyListener {
    public final int kind;
    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityKeyListener(GroupVisibilityListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
                GroupVisibilityListFragment fragment = this.fragment;
                // Only key-down events are acted on; key-up events and other keys return false, so
                // default handling still runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // The jump happens only when the button exists and is shown; otherwise
                            // RIGHT falls through to false. The help state is set to 3 here and to
                            // 2 for the parental button, matching the newly focused control.
                            if (fragment.toggleAllButton != null && fragment.toggleAllButton.isShown()) {
                                fragment.toggleAllButton.requestFocus();
                                fragment.setHelpState(3);
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // With no groups there is nothing to focus, so DOWN is left to the
                            // default handler.
                            if (!fragment.groups.isEmpty()) {
                                fragment.focusFirstItem();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // UP is always consumed, whatever the list holds.
                            fragment.focusSelectedItem();
                            return true;
                    }
                }
                break;
            default:
                GroupVisibilityListFragment fragment_2 = this.fragment;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (fragment_2.parentalButton != null && fragment_2.parentalButton.isShown()) {
                                fragment_2.parentalButton.requestFocus();
                                fragment_2.setHelpState(2);
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            fragment_2.focusSelectedItem();
                            return true;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (!fragment_2.groups.isEmpty()) {
                                fragment_2.focusFirstItem();
                                return true;
                            }
                            break;
                    }
                }
                break;
        }
        return false;
    }
}
