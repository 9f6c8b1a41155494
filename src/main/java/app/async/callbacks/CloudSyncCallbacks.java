/*
 * Turns the results of Google Play services tasks into values of the sync view model's LiveData.
 * One instance serves as both success and failure listener, and its fixed kind picks which state
 * field a result updates and how it is built. setValue is used, so the listeners must run on the
 * main thread.
 */
package app.async.callbacks;

import android.util.Log;

import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.content.CloudSyncRepository;
import app.content.PairingCode;

/**
 * Result listeners of the sync view model's calls; the kind picks the call: 0/1 Google sign-in
 * success/failure, 2/3 pairing confirmation success/failure, 4 owner lookup failure, 5/6 pairing
 * code creation success/failure.
 */
public final class CloudSyncCallbacks implements OnSuccessListener<Object>, OnFailureListener {
    public final CloudSyncViewModel viewModel;
    public final int kind;

    public CloudSyncCallbacks(CloudSyncViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 0:
                // The task result is ignored; the status is rebuilt from the current Firebase user
                // instead.
                viewModel.signInState.setValue(
                        viewModel.buildSyncStatus(viewModel.firebaseAuth.getCurrentUser()));
                return;
            case 2:
                viewModel.generationState.setValue(new PairingState(3, result, null));
                return;
            case 5:
                // The cast assumes a kind 5 task completes with a PairingCode, or it throws
                // ClassCastException.
                viewModel.pairingState.setValue(new PairingCodeState(3, (PairingCode) result, null));
                return;
            default:
                Log.w("CloudSyncViewModel", "Unexpected success for kind " + kind);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Every failure is logged first, whatever its kind.
        Log.w("CloudSyncViewModel", "Cloud sync call failed (kind " + kind + ")", e);
        switch (kind) {
            case 1:
                // A null exception still gives the ERROR state, with a null detail.
                viewModel.signInState.setValue(new SignInState(SignInState.ERROR,
                        e == null ? null : e.getMessage()));
                return;
            case 3:
                viewModel.generationState.setValue(
                        new PairingState(4, null, CloudSyncRepository.mapError(e)));
                return;
            // This branch catches kinds 4 and 6 and any other kind. Each of them becomes a
            // PairingCodeState error (kind 4) on pairingState.
            default:
                viewModel.pairingState.setValue(
                        PairingCodeState.fromError(CloudSyncRepository.mapError(e)));
        }
    }
}
