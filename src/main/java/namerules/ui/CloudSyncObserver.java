/*
 * A LiveData observer for three streams of the cloud sync screen, with the mode choosing how each
 * value is read: 0 takes a SignInState, 1 a PairingCodeState, and any other mode a Long time at
 * which the next code may be requested. A pairing success starts the code countdown and can chain
 * an export task, whose results reach the UI through ExportTaskListener. The rate-limit branch
 * keeps nextCodeAllowedAt, rateLimitTimer and the rate-limit text in step. Each branch cancels and
 * clears the old timer before replacing it, so at most one countdown of each kind runs.
 */
package namerules.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.async.callbacks.SignInState;
import app.async.callbacks.PairingCodeState;
import app.content.PairingCode;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public final class CloudSyncObserver implements Observer {
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncObserver(CloudSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (mode) {
            case 0: onChanged0(value); break;
            case 1: onChanged1(value); break;
            default: onChanged2(value); break;
        }
    }

    private void onChanged0(Object obj) {
        {
            // Any non-null sign-in state hides the auth views and the sign-out button and shows
            // the content; nothing inside the state is read.
            SignInState state = (SignInState) obj;
            CloudSyncFragment fragment = this.fragment;
            if (state == null) return;
            fragment.authContainer.setVisibility(View.GONE);
            fragment.contentContainer.setVisibility(View.VISIBLE);
            fragment.authProgress.setVisibility(View.GONE);
            fragment.authError.setVisibility(View.GONE);
            if (fragment.googleSignOutButton != null) {
                fragment.googleSignOutButton.setVisibility(View.GONE);
            }
            return;
        }
    }

    private void onChanged1(Object obj) {
        {
            PairingCodeState state = (PairingCodeState) obj;
            CloudSyncFragment fragment = this.fragment;
            if (state == null) return;
            int stateType = state.kind;
            // signingIn and the progress bar both follow kind == 2. The switch below uses
            // EnumHelper.ordinal of kind, not kind itself.
            fragment.signingIn = stateType == 2;
            fragment.updateGenerateButton();
            fragment.syncProgress.setVisibility(stateType == 2 ? View.VISIBLE : View.GONE);
            switch (app.enums.EnumHelper.ordinal(stateType)) {
                case 0:
                    Log.d("CloudSyncFragment", "Pairing state: IDLE");
                    fragment.statusMessageText.setText(null);
                    fragment.codeContainer.setVisibility(View.GONE);
                    return;
                case 1:
                    Log.d("CloudSyncFragment", "Pairing state: LOADING");
                    fragment.statusMessageText.setText(R.string.cloud_sync_loading);
                    return;
                case 2:
                    PairingCode pairing = state.code;
                    // A success without a code or a session id leaves the screen as it is, apart
                    // from the button and progress updates above.
                    if (pairing == null) return;
                    String remoteId = pairing.code;
                    if (TextUtils.isEmpty(remoteId)) return;
                    String sessionId = pairing.sessionId;
                    if (TextUtils.isEmpty(sessionId)) return;
                    Log.d("CloudSyncFragment",
                            "Pairing state: SUCCESS code=" + remoteId + " ttl=" + pairing.ttl);
                    fragment.codeContainer.setVisibility(View.VISIBLE);
                    fragment.generatedCodeText.setText(remoteId);
                    if (fragment.rateLimitText != null) fragment.rateLimitText.setVisibility(View.GONE);
                    if (fragment.codeTimer != null) {
                        fragment.codeTimer.cancel();
                        fragment.codeTimer = null;
                    }
                    long now = System.currentTimeMillis();
                    // The remaining time is clamped at zero. An expiresAt 10,000 ms in the past
                    // gives 0, so the timer finishes at once and shows the expired text.
                    long remaining = Math.max(0, pairing.expiresAt - now);
                    fragment.codeTimer = new CloudSyncCountdownTimer(fragment, remaining, 0);
                    fragment.codeTimer.start();
                    fragment.statusMessageText.setText(R.string.cloud_sync_result_pending);
                    // With no selected playlist (-1), a toast is shown and no export starts,
                    // though the code stays on screen.
                    if (!TextUtils.isEmpty(sessionId) && fragment.authHandler != null) {
                        if (fragment.selectedPlaylistId == -1L) {
                            app.util.AppUtils.makeToast(fragment.requireContext(),
                                    R.string.cloud_sync_playlist_none, 0).show();
                            return;
                        }
                        Log.d("CloudSyncFragment", "startExport() sessionId=" + sessionId);
                        fragment.syncProgress.setVisibility(View.VISIBLE);
                        fragment.statusMessageText.setText(R.string.cloud_sync_loading);
                        // ImportCallable runs on the auth handler's executor, and its task is
                        // continued with the session id and the selected playlist. Success goes to
                        // ExportTaskListener mode 1 and failure to mode 2, both through the weak
                        // reference.
                        WeakReference weakRef = new WeakReference(fragment);
                        ((com.google.android.gms.tasks.Task<Object>) (com.google.android.gms.tasks.Task) com.google.android.gms.tasks.Tasks.call((ExecutorService) fragment.authHandler.e,
                                new app.sync.ImportCallable(fragment.authHandler, 7)))
                                .continueWithTask(new androidx.media3.exoplayer.hls.a_2(fragment.authHandler, sessionId, fragment.selectedPlaylistId, 14))
                                .addOnSuccessListener(new listeners.ExportTaskListener(weakRef, 1))
                                .addOnFailureListener(new listeners.ExportTaskListener(weakRef, 2));
                        return;
                    }
                    Log.w("CloudSyncFragment", "startExport() skipped, sessionId or coordinator missing");
                    return;
                case 3:
                    app.content.CloudSyncFailure error = state.error;
                    Log.w("CloudSyncFragment", "Pairing state: ERROR error=" + error);
                    // On error the failure's message is shown, the code is hidden and the code
                    // countdown is stopped.
                    fragment.statusMessageText.setText(fragment.errorMessage(error));
                    fragment.codeContainer.setVisibility(View.GONE);
                    if (fragment.codeTimer != null) {
                        fragment.codeTimer.cancel();
                        fragment.codeTimer = null;
                    }
                    fragment.syncProgress.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    }

    private void onChanged2(Object obj) {
        {
            // A null value counts as 0, meaning a code may be requested now.
            Long nextAllowed = (Long) obj;
            CloudSyncFragment fragment = this.fragment;
            long now = System.currentTimeMillis();
            long allowed = nextAllowed != null ? nextAllowed : 0L;
            // The view model is reset only when the time was real and has passed. With allowed = 0
            // nothing is reset; with allowed = now - 5,000 it is.
            if (allowed <= now) {
                fragment.nextCodeAllowedAt = 0L;
                if (fragment.rateLimitTimer != null) {
                    fragment.rateLimitTimer.cancel();
                    fragment.rateLimitTimer = null;
                }
                if (fragment.rateLimitText != null) fragment.rateLimitText.setVisibility(View.GONE);
                fragment.updateGenerateButton();
                if (allowed > 0L && fragment.viewModel != null) {
                    fragment.viewModel.resetRateLimit();
                }
            } else {
                fragment.nextCodeAllowedAt = allowed;
                if (fragment.rateLimitTimer != null) {
                    fragment.rateLimitTimer.cancel();
                    fragment.rateLimitTimer = null;
                }
                // delta uses a fresh clock reading and can reach 0 or less if the time passed
                // between the two reads; then the rate limit is reset instead of starting a timer.
                // With allowed = now + 90,000, the text is updated and a 90 s mode 1 timer starts.
                long delta = allowed - System.currentTimeMillis();
                if (delta <= 0L) {
                    if (fragment.viewModel != null) {
                        fragment.viewModel.resetRateLimit();
                    }
                } else {
                    fragment.updateRateLimitText(delta);
                    fragment.rateLimitTimer = new CloudSyncCountdownTimer(fragment, delta, 1);
                    fragment.rateLimitTimer.start();
                }
                fragment.updateGenerateButton();
            }
            return;
        }
    }

}
