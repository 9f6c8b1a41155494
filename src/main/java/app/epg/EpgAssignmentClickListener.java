package app.epg;

import android.view.View;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import app.content.MediaRecord;

/**
 * Click listener of an auto-match candidate's buttons; mode 0 (Apply) applies it with false and
 * any other mode (Apply to all) with true.
 */
public final class EpgAssignmentClickListener implements View.OnClickListener {
    public final int mode;
    public final MediaRecord item;
    public final EpgChannelAssignmentEditorFragment fragment;

    public EpgAssignmentClickListener(EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment, MediaRecord contentReference, int i) {
        this.mode = i;
        this.fragment = epgChannelAssignmentEditorFragment;
        this.item = contentReference;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.applyAutoCandidate(this.item, false);
                return;
            default:
                this.fragment.applyAutoCandidate(this.item, true);
                return;
        }
    }
}
