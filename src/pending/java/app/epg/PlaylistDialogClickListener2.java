package app.epg;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import md.CoroutineBuilders;
import pd.ObservableFlow;
import sync.state.SyncError;
import sync.state.UpdateState;
import update.coroutines.StartUpdateLambda;

/**
 * Mode 0 retries a failed update, and any other mode dismisses the dialog.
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
                SyncError error = ((UpdateState) ((ObservableFlow) updateViewModel.state.flow).getValue()).error;
                // A retry happens only when the current error is marked retryable; otherwise the
                // click does nothing.
                if (error != null && error.isRetryable()) {
                    ObservableFlow stateFlow = updateViewModel.stateHolder.flow;
                    Object current;
                    // Mise à jour de l'état par compare-and-set jusqu'à réussite
                    while (!stateFlow.compareAndSet(current = stateFlow.getValue(),
                            UpdateState.copy((UpdateState) current, false, 0, null, null, null, 0L, null, null, null, null, null, null,
                            32751))) {}
                    CoroutineBuilders.launch(ViewModelKt.getViewModelScope(updateViewModel), null, new StartUpdateLambda(updateViewModel, null), 3);
                }
                return;
            }
            default:
                this.fragment.handleDialogDismiss();
                return;
        }
    }
}
