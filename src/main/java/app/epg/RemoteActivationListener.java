/*
 * Resumes the splash flow once the remote activation task ends. It runs the given continuation,
 * or, when there is none, starts session recovery with messageKey plus a suffix naming the
 * outcome. Both callbacks stop early once activation has completed or the activity is finishing.
 */
package app.epg;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.albevo.wave_iptv.SplashActivity;

/** Implements continuation listeners. */
public final class RemoteActivationListener implements OnFailureListener, OnCompleteListener {

    public final SplashActivity activity;
    public final SplashTask continuation;
    public final String messageKey;

    public RemoteActivationListener(SplashActivity activity, SplashTask continuation, String messageKey) {
        this.activity = activity;
        this.continuation = continuation;
        this.messageKey = messageKey;
    }

    @Override
    public void onComplete(Task task) {
        SplashActivity activity = this.activity;
        // Nothing runs if activation already completed or the screen is closing.
        if (activity.activationComplete.get() || activity.isFinishing()) return;
        SplashTask continuation = this.continuation;
        if (continuation != null) {
            continuation.run();
        } else {
            activity.attemptSessionRecovery(messageKey.concat("_remote_invalid_payload"));
        }
    }

    @Override
    public void onFailure(Exception e) {
        SplashActivity activity = this.activity;
        // Polling is stopped and bootstrap disabled before the early return, so a failure updates
        // both flags even when activation already completed.
        activity.activationPolling.set(false);
        activity.bootstrapDisabled.set(true);
        android.util.Log.w("SplashActivity", "Remote activation bootstrap failed", e);
        if (activity.activationComplete.get() || activity.isFinishing()) return;
        SplashTask continuation = this.continuation;
        if (continuation != null) {
            continuation.run();
        } else {
            activity.attemptSessionRecovery(messageKey.concat("_remote_error"));
        }
    }

}
