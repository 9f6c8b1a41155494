package app.epg;

import android.view.View;

import app.remote.ColorButton;
import app.remote.RemoteKey;
import com.albevo.wave_iptv.RemoteControlMappingFragment;

/**
 * Click listener that forwards to the fragment: kind 0 toggles the EPG section, 6-8 pick an
 * option of a mapping row, any other value toggles the TV section.
 */
public final class RemoteMappingClickListener implements View.OnClickListener {
    public final int kind;
    public final RemoteControlMappingFragment fragment;

    public RemoteMappingClickListener(RemoteControlMappingFragment fragment, int kind) {
        this(fragment, null, null, kind);
    }

    /** An option of a mapping row: kinds 6 remote action, 7 EPG action, 8 player key. */
    public RemoteMappingClickListener(RemoteControlMappingFragment fragment, Object holder, Enum choice, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.holder = holder;
        this.choice = choice;
    }

    public final Object holder;
    public final Enum choice;

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                this.fragment.toggleEpgSection();
                break;
            case 6:
                this.fragment.assignRemoteAction(((PlayerControlHolder) holder).controller, (ColorButton) choice);
                break;
            case 7:
                this.fragment.assignEpgAction(((TypedViewHolder) holder).host, (ColorButton) choice);
                break;
            case 8:
                this.fragment.assignRemoteKey(((ViewRegistry) holder).listener, (RemoteKey) choice);
                break;
            default:
                this.fragment.toggleTvSection();
                break;
        }
    }
}
