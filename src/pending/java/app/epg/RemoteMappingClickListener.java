package app.epg;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

/**
 * Click listener that forwards to the fragment: kind 0 runs the primary action, any other value
 * the secondary one.
 */
public final class RemoteMappingClickListener implements View.OnClickListener {
    public final int kind;
    public final RemoteControlMappingFragment fragment;

    public RemoteMappingClickListener(RemoteControlMappingFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                this.fragment.handlePrimaryAction();
                break;
            default:
                this.fragment.handleSecondaryAction();
                break;
        }
    }
}
