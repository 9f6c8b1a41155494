package app.epg;

import android.view.View;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import app.content.MediaRecord;

/**
 * Click listener for an EPG assignment row; mode 0 selects with false and any other mode with
 * true.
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
                this.fragment.selectAssignment(this.item, false);
                return;
            default:
                this.fragment.selectAssignment(this.item, true);
                return;
        }
    }
}
