/*
 * A CountDownTimer that ticks once a second drives two countdowns of the cloud sync screen. Mode 0
 * shows a pairing code's remaining lifetime as mm:ss and then an expired message. Any other mode
 * hands each tick to the fragment's rate-limit text, and on finish hides that text and resets the
 * view model's rate limit. CloudSyncObserver creates and starts both kinds.
 */
package namerules.ui;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

public final class CloudSyncCountdownTimer extends android.os.CountDownTimer {
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncCountdownTimer(CloudSyncFragment fragment, long millisInFuture, int mode) {
        super(millisInFuture, 1000);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        switch (mode) {
            case 0: onFinish0(); break;
            default: onFinish1(); break;
        }
    }

    private void onFinish0() {
        fragment.codeCountdownText.setText(R.string.cloud_sync_code_expired);
    }

    private void onFinish1() {
        CloudSyncFragment f = fragment;
        if (f.rateLimitText != null) f.rateLimitText.setVisibility(android.view.View.GONE);
        if (f.viewModel != null) {
            f.viewModel.resetRateLimit();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0: {
                CloudSyncFragment f = fragment;
                // The time is truncated to whole seconds: 125,900 ms gives 125 s, shown as
                // "02:05".
                long seconds = millisUntilFinished / 1000L;
                f.codeCountdownText.setVisibility(android.view.View.VISIBLE);
                f.codeCountdownText.setText(f.getString(R.string.cloud_sync_expires_in,
                        String.format(java.util.Locale.getDefault(), "%02d:%02d",
                                seconds / 60L, seconds % 60L)));
                break;
            }
            default:
                fragment.updateRateLimitText(millisUntilFinished);
                break;
        }
    }
}
