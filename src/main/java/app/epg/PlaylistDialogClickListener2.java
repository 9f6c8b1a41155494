/*
 * Dialog click handler for PlaylistSettingsFragment. In mode 0 it reads the current update state
 * from the fragment's UpdateViewModel repository and restarts the update when the error is
 * retryable. Other modes do nothing, and the button index is ignored.
 */
package app.epg;

import android.content.DialogInterface;


import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import sync.state.SyncError;
import sync.state.UpdateState;

/**
 * Mode 0 retries a failed update.
 */
public final class PlaylistDialogClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final PlaylistSettingsFragment fragment;

    public PlaylistDialogClickListener2(final PlaylistSettingsFragment fragment, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            case 0: {
                UpdateViewModel updateViewModel = this.fragment.updateViewModel;
                // getValue() is cast to UpdateState and dereferenced, so a state must exist when
                // the click happens. A null or non-retryable error leaves the state untouched.
                SyncError error = ((UpdateState) updateViewModel.repository.getUpdateState().getValue()).getError();
                if (error != null && error.isRetryable()) {
                    // The error state is cleared before the refresh starts again.
                    updateViewModel.repository.forceReset();
                    updateViewModel.startUpdate();
                }
                return;
            }
        }
    }
}
