/*
 * Moves focus to the first existing row of a remote control mapping list. Kind 0 scans EPG
 * actions, and any other kind scans player actions.
 */
package app.epg;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.remote.EpgAction;
import app.remote.RemoteAction;

public final class MappingFocusTask implements Runnable {
    public final int kind;
    public final RemoteControlMappingFragment fragment;

    public MappingFocusTask(RemoteControlMappingFragment frag, int i) {
        this.kind = i;
        this.fragment = frag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RemoteControlMappingFragment frag = this.fragment;
                frag.getClass();
                int length = EpgAction.values().length;
                // Actions are tried in enum declaration order. The first one that has a row gets
                // focus and the loop stops, and if none has a row, nothing is focused.
                for (int i = 0; i < length; i++) {
                    TypedViewHolder holder = (TypedViewHolder) frag.epgRows.get(EpgAction.values()[i]);
                    if (holder != null) {
                        holder.title.requestFocus();
                        return;
                    }
                }
                return;
            default:
                RemoteControlMappingFragment frag2 = this.fragment;
                frag2.getClass();
                int length2 = RemoteAction.values().length;
                for (int i2 = 0; i2 < length2; i2++) {
                    // Same scan, over RemoteAction and playerRows.
                    PlayerControlHolder holder2 = (PlayerControlHolder) frag2.playerRows.get(RemoteAction.values()[i2]);
                    if (holder2 != null) {
                        holder2.titleView.requestFocus();
                        return;
                    }
                }
                return;
        }
    }
}
