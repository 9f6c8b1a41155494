/*
 * Posted against a RemoteControlMappingFragment to act on one PlayerControlHolder. Mode 0 hides
 * that player row, and any other mode moves focus back into the row if it is still visible.
 */
package app.epg;

import android.view.View;

import app.remote.ColorButton;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import java.util.EnumMap;

/**
 * Met à jour la ligne ou restaure le focus sur le bouton mémorisé.
 */
public final class FocusRestoreTask implements Runnable {

    public final int mode;
    public final RemoteControlMappingFragment fragment;
    public final PlayerControlHolder state;

    public FocusRestoreTask(RemoteControlMappingFragment fragment, PlayerControlHolder state, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.state = state;
    }

    /**
     * Focus goes to the view mapped to the button assigned to state.controller, else to
     * anchorView, else to the first non-null view in ColorButton declaration order. With no
     * assigned button, anchorView is used directly, and if no view is found, nothing gets focus.
     */
    @Override public final void run() { switch(this.mode) { case 0: this.fragment.setPlayerVisible(this.state, false); return; default: PlayerControlHolder state = this.state; if (state.visible != false) { ColorButton button = (ColorButton) this.fragment.remoteAssignments.get(state.controller); EnumMap map = state.stateMap; View v = button == null ? state.anchorView : (View) map.get(button); if (v == null) { v = state.anchorView; if (v == null) { for (ColorButton value : ColorButton.values()) { v = (View) map.get(value); if (v != null) break; } } } if (v != null) { v.requestFocus(); } } return; } }
}
