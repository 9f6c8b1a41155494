/*
 * Success listener that only logs that the remote activation acknowledgement was delivered, with
 * the success flag it carried. The result value is ignored.
 */
package app.onboarding.tasks;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

public final class RemoteAckListener implements OnSuccessListener {
    public final boolean success;

    public RemoteAckListener(boolean success) {
        this.success = success;
    }

    @Override
    public final void onSuccess(Object o) {
        Log.d("AppIntroActivity", "Remote activation job acknowledged (success=" + success + ")");
    }
}
