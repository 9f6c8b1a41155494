/*
 * A success callback of a Play services task that writes one debug log line and ignores the
 * result.
 */
package tasks;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/** Logs that the server took the remote activation acknowledgement. */
public final class AckSuccessListener implements OnSuccessListener<Object> {
    public final boolean success;

    public AckSuccessListener(boolean success) {
        this.success = success;
    }

    @Override
    public void onSuccess(Object result) {
        // The success flag given at construction is only echoed in the log text.
        Log.d("AppIntroActivity", "Remote activation acknowledged (success=" + success + ")");
    }
}
