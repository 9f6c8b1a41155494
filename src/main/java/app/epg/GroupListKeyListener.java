/*
 * Handles D-pad keys in the group list. On key-down, Down moves focus into the list and Up hands
 * control to the parent through notifyParentEditing. The three branches of the type switch are
 * identical, so type never changes the behavior.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.GroupListFragment;

/**
 * Handles the D-pad up and down keys for the group list fragment.
 */
public final class GroupListKeyListener implements View.OnKeyListener{

    /**
     * Every value, including those outside 0 and 1, takes the same path.
     */
    public final int type;
    public final GroupListFragment fragment;

    public GroupListKeyListener(GroupListFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (type) {
            case 0:

                // Key-up and repeat-free other actions return false, so only ACTION_DOWN is ever
                // consumed.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Returns focusList's result, so if the list cannot take focus the key
                        // passes on to other handlers.
                        return fragment.focusList();
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up is always consumed, whether or not the parent acts on it.
                        fragment.notifyParentEditing();
                        return true;
                }
                // Any other key is not consumed.
                return false;

            case 1:

                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return fragment.focusList();
                    case KeyEvent.KEYCODE_DPAD_UP:
                        fragment.notifyParentEditing();
                        return true;
                }
                return false;

            default:

                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return fragment.focusList();
                    case KeyEvent.KEYCODE_DPAD_UP:
                        fragment.notifyParentEditing();
                        return true;
                }
                return false;

        }
    }
}
