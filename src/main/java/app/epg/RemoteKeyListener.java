/*
 * Handles D-pad keys on the header rows of the remote-control mapping screen. Mode 0 toggles the
 * TV section on Center or Enter. The other mode toggles the EPG section on those keys, and on Up
 * moves focus back into the TV mapping rows or else to the TV header. Only key-down events are
 * acted on; returning false leaves every other event unconsumed.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import app.remote.RemoteAction;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

public final class RemoteKeyListener implements View.OnKeyListener {
    public final int mode;
    public final RemoteControlMappingFragment fragment;

    public RemoteKeyListener(RemoteControlMappingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.mode) {
            case 0: {
                RemoteControlMappingFragment fragment = this.fragment;
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    fragment.toggleTvSection();
                    handled = true;
                }
                return handled;
            }
            default: {
                RemoteControlMappingFragment fragment = this.fragment;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    fragment.toggleEpgSection();
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                    return false;
                }
                // DPAD_UP: focus the last visible mapping row, else the default focus view
                View container = fragment.tvContent;
                if (container != null && container.getVisibility() == View.VISIBLE) {
                    RemoteAction[] actions = RemoteAction.values();
                    // Key rows are searched in full before player rows, so a visible key row wins
                    // even when a player row comes later in RemoteAction order. For example, with
                    // actions A, B, C where C's label is hidden and B has no row, focus goes to
                    // A's label.
                    for (int i = actions.length - 1; i >= 0; i--) {
                        // An action with no entry in the map is skipped rather than failing.
                        ViewRegistry focusTextView = (ViewRegistry) fragment.keyRows.get(actions[i]);
                        if (focusTextView != null) {
                            View label = focusTextView.label;
                            if (label.getVisibility() == View.VISIBLE) {
                                label.requestFocus();
                                return true;
                            }
                        }
                    }
                    actions = RemoteAction.values();
                    for (int i = actions.length - 1; i >= 0; i--) {
                        PlayerControlHolder sidebarRef = (PlayerControlHolder) fragment.playerRows.get(actions[i]);
                        if (sidebarRef != null) {
                            View titleView = sidebarRef.titleView;
                            if (titleView.getVisibility() == View.VISIBLE) {
                                titleView.requestFocus();
                                return true;
                            }
                        }
                    }
                }
                View fallback = fragment.tvHeader;
                // Without a header view, the Up event is left unconsumed.
                if (fallback == null) {
                    return false;
                }
                fallback.requestFocus();
                return true;
            }
        }
    }
}
